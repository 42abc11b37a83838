/*
 * Checks that ArchiveType and BuildConfig parse names regardless of case, with "App-Store"
 * matching app_store, and that unknown names fall back to a default value.
 */
package me.galleto.ios.enums;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EnumsTest {
	@Test
	public void parsesNamesCaseInsensitivelyWithDefaults() {
		assertEquals(ArchiveType.app_store, ArchiveType.parse("App-Store"));
		assertEquals(ArchiveType.enterprise, ArchiveType.parse("enterprise"));
		// "adhoc" names no constant, so development is the expected fallback; likewise "beta"
		// gives Release below.
		assertEquals(ArchiveType.development, ArchiveType.parse("adhoc"));
		assertEquals("app-store", ArchiveType.app_store.toString());
		assertEquals(BuildConfig.Debug, BuildConfig.parse("debug"));
		assertEquals(BuildConfig.Release, BuildConfig.parse("RELEASE"));
		assertEquals(BuildConfig.Release, BuildConfig.parse("beta"));
	}
}
