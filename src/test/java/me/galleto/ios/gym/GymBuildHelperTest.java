/*
 * Tests GymBuildHelper in four ways: the shell template it builds from scheme, configuration,
 * export method and upload keys; the tmp*.command scripts it writes; a full run of main fed canned
 * stdin; and how it captures command output. The script tests find new scripts by listing the
 * working directory before and after a call.
 */
package me.galleto.ios.gym;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Test;

import com.google.gson.Gson;

import me.galleto.ios.enums.ArchiveType;
import me.galleto.ios.enums.BuildConfig;

public class GymBuildHelperTest {
	/**
	 * Gson's lenient parsing accepts the single quotes and unquoted keys; the staging and
	 * production pairs differ so each assertion shows which pair was picked.
	 */
	private static final GymConfigEntity CONFIG = new Gson().fromJson(
			"{pgyStg:{pgyApiKey:'stgApi',pgyUserKey:'stgUser'},pgyPrd:{pgyApiKey:'prdApi',pgyUserKey:'prdUser'}}",
			GymConfigEntity.class);

	private static String line(String script, String start) {
		// Yields "" when no line matches, so a missing line fails the contains check instead of
		// throwing.
		return Arrays.stream(script.split("\n")).filter(l -> l.startsWith(start)).findFirst().orElse("");
	}

	private static List<File> tmpCommands(File dir) {
		File[] files = dir.listFiles((d, name) -> name.startsWith("tmp") && name.endsWith(".command"));
		return new ArrayList<>(Arrays.asList(files));
	}

	@Test
	public void templateTakesKeysByConfigurationAndCommentsOutUpload() throws Exception {
		String debug = GymBuildHelper.generateShellTemplate("App", BuildConfig.Debug, ArchiveType.enterprise, CONFIG, false, "notes");
		// (?s) lets . match across newlines, so any {word} placeholder left anywhere in the script
		// fails this check.
		assertFalse(debug.matches("(?s).*\\{[a-zA-Z]+\\}.*"));
		assertTrue(line(debug, "gym ").contains("--scheme \"App\" --configuration \"Debug\" --export_method \"enterprise\""));
		// With the flag false the upload line is commented out with #, and Debug takes the stg
		// keys.
		String upload = line(debug, "#curl");
		assertTrue(upload.contains("uKey=stgUser") && upload.contains("_api_key=stgApi"));

		String release = GymBuildHelper.generateShellTemplate("App", BuildConfig.Release, ArchiveType.app_store, CONFIG, true, "notes");
		assertTrue(line(release, "gym ").contains("--configuration \"Release\" --export_method \"app-store\""));
		// With the flag true the line starts with "curl " uncommented, and Release takes the prd
		// keys and the notes.
		upload = line(release, "curl ");
		assertTrue(upload.contains("uKey=prdUser") && upload.contains("_api_key=prdApi") && upload.contains("updateDescription=notes"));
	}

	@Test
	public void mainTestWritesScriptWithoutRunningIt() throws Exception {
		// Scripts left over from earlier runs are in this snapshot, so only the one this call
		// writes is counted.
		List<File> before = tmpCommands(new File("."));
		GymBuildHelper.mainTest(new String[0]);
		List<File> written = tmpCommands(new File("."));
		written.removeAll(before);
		assertEquals(1, written.size());
		File script = written.get(0);
		try {
			assertTrue(script.canExecute());
			String text = new String(Files.readAllBytes(script.toPath()), "UTF-8");
			assertTrue(text.contains("--scheme \"GoldAdviser-i18N\"") && text.contains("--scheme \"GoldAdviser\""));
			// No build/development output means the script was written but not run.
			assertFalse(new File("build/development").exists());
		} finally {
			script.delete();
		}
	}

	@Test
	public void scriptIsMadeExecutableInFolderWithSpaces() throws Exception {
		File dir = new File("target/ios project");
		dir.mkdirs();
		String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
		// Runs main in a separate JVM with this classpath and dir as working directory; the exit
		// code is ignored and only the script in dir is checked.
		new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), GymBuildHelper.class.getName(), "0", "0", "1", "0")
				.directory(dir).start().waitFor();
		List<File> written = tmpCommands(dir);
		try {
			assertEquals(1, written.size());
			assertTrue(written.get(0).canExecute());
		} finally {
			written.forEach(File::delete);
		}
	}

	@Test
	public void answeredQuestionsBuildEachTargetAndDeleteScript() throws Exception {
		InputStream in = System.in;
		Path out = Paths.get("build", "development");
		// Keeps the top directory this run creates, build itself if it did not exist, so cleanup
		// removes only that.
		Path made = Files.exists(out.getParent()) ? out : out.getParent();
		try {
			System.setIn(new ByteArrayInputStream("0\n0\n1\n0,1\n\n".getBytes("UTF-8")));
			GymBuildHelper.main(new String[0]);
			List<String> ipas;
			try (Stream<Path> files = Files.walk(out)) {
				ipas = files.map(p -> p.getFileName().toString()).filter(n -> n.endsWith(".ipa")).collect(Collectors.toList());
			}
			assertEquals(2, ipas.size());
			assertTrue(ipas.stream().anyMatch(n -> n.startsWith("GoldAdviser-i18N_")));
			assertTrue(ipas.stream().anyMatch(n -> n.startsWith("GoldAdviser_")));
			assertTrue(tmpCommands(new File(".")).isEmpty());
		} finally {
			System.setIn(in);
			if (Files.exists(made)) {
				try (Stream<Path> files = Files.walk(made)) {
					// Reverse order visits children before parents, so each directory is empty by
					// the time it is deleted.
					files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
				}
			}
		}
	}

	@Test
	public void commandOutputIsStandardThenError() throws Exception {
		String result = GymBuildHelper.excuteSystemCommand("ls", "pom.xml", "no-such-file");
		assertTrue(result.startsWith("pom.xml"));
		// Standard output comes first and the error message last, with no trailing newline.
		assertTrue(result.endsWith("No such file or directory"));
	}
}
