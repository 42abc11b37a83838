/*
 * Writes a shell script for one or more targets from a template resource and config.json, saves it
 * as a temporary .command file, makes it executable and may open it. Settings come from four or
 * five command-line arguments, from interactive prompts, or from a direct build call. Every path
 * ends in the six-argument build, which loads the config, expands the template once per target and
 * passes the joined script to excuteSystemCommandWithTmp. The static scanner is created only on
 * the interactive path.
 */
package me.galleto.ios.gym;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import me.galleto.ios.ProcessThread;
import me.galleto.ios.enums.ArchiveType;
import me.galleto.ios.enums.BuildConfig;

public class GymBuildHelper {
	private static Scanner scanner = null;
	/**
	 * @param args
	 * @throws IOException 
	 */
	public static void main(String[] args) throws IOException {
		System.out.println("--------------------------------------------------");
		System.out.println("Current version：1.0.2");
		System.out.println("Lastupdate time：2017年01月10日17:44:09");
		System.out.println("--------------------------------------------------");
		// Four or more arguments choose the argument-driven path; fewer, or none, fall back to the
		// prompts.
		if(args != null && args.length >= 4) {
			useCustomerSource(args);
		} else {
			useInputSource();
		}
	}
	/**
	 * 生成编译脚本
	 * @param scheme
	 * @param buildConfig
	 * @param archiveType
	 * @param config
	 * @param uploadFlag
	 * @return
	 * @throws IOException
	 */
	public static String generateShellTemplate(String scheme, BuildConfig buildConfig, ArchiveType archiveType, GymConfigEntity config, boolean uploadFlag,String updateDescription) throws IOException {
		// The whole template is read into memory, and each line gets a newline back, because
		// readLine strips it.
		InputStreamReader configReader = new InputStreamReader(GymBuildHelper.class.getClassLoader().getResourceAsStream("build-gym-1.0.0.template"));
		BufferedReader br = new BufferedReader(configReader);
		StringBuffer mobanBufferer = new StringBuffer();
		String tmp = null;
		while((tmp = br.readLine())!=null) {
			mobanBufferer.append(tmp);
			mobanBufferer.append("\n");
		}
		br.close();
		// Two time strings: the directory form nests minute folders (HH_mm) under a day folder
		// (MM_dd), and the timestamp joins the same fields flat.
		String dataStrDir = new SimpleDateFormat("MM_dd/HH_mm").format(new Date());
		String timestamp = new SimpleDateFormat("MM_dd_HH_mm").format(new Date());
		//默认打Debug包的key;
		String pgyUserKey = config.getPgyStg().getPgyUserKey();
		String pgyApiKey = config.getPgyStg().getPgyApiKey();
		if(buildConfig == BuildConfig.Release) {
			pgyApiKey = config.getPgyPrd().getPgyApiKey();
			pgyUserKey = config.getPgyPrd().getPgyUserKey();
		}
		String exportTypeString = archiveType.toString();
		String configuration = buildConfig.toString();
		// An empty File resolves against the working directory, so buildDir is the directory the
		// JVM was started in.
		String buildDir = new File("").getAbsolutePath();
		String moban = mobanBufferer.toString();
		// String.replace swaps every literal occurrence, not a regex match, so a placeholder may
		// appear many times in the template.
		moban = moban.replace("{scheme}", scheme);
		moban = moban.replace("{configuration}", configuration);
		// The export type comes first, e.g. app-store/MM_dd/HH_mm, so output folders are grouped
		// by type and then by time.
		dataStrDir = exportTypeString + "/"+dataStrDir;
		moban = moban.replace("{dataStrDir}", dataStrDir);
		moban = moban.replace("{exportTypeString}", exportTypeString);
		moban = moban.replace("{buildDir}", buildDir);
		moban = moban.replace("{timestamp}", timestamp);
		moban = moban.replace("{pgyApiKey}", pgyApiKey);
		moban = moban.replace("{pgyUserKey}", pgyUserKey);
		moban = moban.replace("{updateDescription}", updateDescription);
		// When uploads are on, the placeholder is removed; when they are off, it becomes "#", the
		// shell comment marker.
		if(uploadFlag) {
			moban = moban.replace("{uploadFlag}", "");
		} else {
			moban = moban.replace("{uploadFlag}", "#");
		}
		return moban;
	}
	/**
	 * 测试入口
	 * @param args
	 * @throws IOException
	 */
	public static void mainTest(String[] args) throws IOException {
		// Runs the argument path as Debug, development, with upload, targets 0 and 1 and the
		// description "hello world".
		main(new String[] {"0", "0", "0", "0,1", "hello world"});
	}
	/**
	 * 从自定义参数中读取配置
	 * @param args
	 * @throws IOException
	 */
	public static void useCustomerSource(String[] args) throws IOException {
		InputStreamReader configReader = new InputStreamReader(GymBuildHelper.class.getClassLoader().getResourceAsStream("config.json"));
		GymConfigEntity config = new Gson().fromJson(configReader, GymConfigEntity.class);
		List<String> targets = config.getTargets();
		String targetsSelectedString="";
		// args[3] holds comma-separated indices into the config targets. For "0,1" with targets
		// [A, B], the loop builds ",A,B", and substring(1) drops the leading comma. A non-numeric
		// entry makes Integer.valueOf throw, and an out-of-range index makes get throw.
		String[] splits = args[3].split(",");
		for(int i = 0;i<splits.length;i++) {
			targetsSelectedString += ","+targets.get(Integer.valueOf(splits[i]));
		}
		targetsSelectedString = targetsSelectedString.substring(1);
		
		BuildConfig buildConfig = BuildConfig.Debug;
		// Only "1" selects Release; any other value gives Debug.
		switch (args[0]) {
		case "1":
			buildConfig = BuildConfig.Release;
			break;

		default:
			buildConfig = BuildConfig.Debug;
			break;
		} 
		ArchiveType archiveType = ArchiveType.development;
		// "1" gives enterprise, "2" gives app_store, and anything else gives development.
		switch (args[1]) {
		case "1":
			archiveType = ArchiveType.enterprise;
			break;
		case "2":
			archiveType = ArchiveType.app_store;
			break;

		default:
			archiveType = ArchiveType.development;
			break;
		}
		boolean uploadFlag = true;
		// The meaning is inverted: "1" turns uploading off, and every other value leaves it on,
		// matching the prompt where 0 means upload.
		switch (args[2]) {
		case "1":
			uploadFlag = false;
			break;

		default:
			uploadFlag = true;
			break;
		}
		String updateDescription = "";
		// The description is taken only when there are exactly five arguments; with more, it stays
		// empty.
		if(args.length == 5) {
			updateDescription = args[4];
		}
		// autoRunCommands is false here, so the script is written and made executable but not
		// opened or deleted.
		build(buildConfig, archiveType, uploadFlag, targetsSelectedString, updateDescription, false);
	}
	/**
	 * 以API调用方式打包
	 * @param buildConfig
	 * @param archiveType
	 * @param uploadFlag
	 * @param targetsSelectString 打包多个Target用逗号分隔
	 * @param updateDescription
	 * @throws IOException
	 */
	public static void build(BuildConfig buildConfig, ArchiveType archiveType, boolean uploadFlag, String targetsSelectString, String updateDescription) throws IOException {
		// The API form always auto-runs the generated script.
		build(buildConfig, archiveType, uploadFlag, targetsSelectString, updateDescription, true);
	}
	/**
	 * 以API调用方式打包
	 * @param buildConfig
	 * @param archiveType
	 * @param uploadFlag
	 * @param targetsSelectString 打包多个Target用逗号分隔
	 * @param updateDescription
	 * @param autoRunCommands		脚本自动执行命令
	 * @throws IOException
	 */
	public static void build(BuildConfig buildConfig, ArchiveType archiveType, boolean uploadFlag, String targetsSelectString, String updateDescription, boolean autoRunCommands) throws IOException {
		// Fails fast with an unchecked exception before any parsing if config.json is not on the
		// classpath.
		if(GymBuildHelper.class.getClassLoader().getResource("config.json") == null) {
			throw new RuntimeException("找不到配置文件: config.json");
		}
		InputStreamReader configReader = new InputStreamReader(GymBuildHelper.class.getClassLoader().getResourceAsStream("config.json"));
		GymConfigEntity config = new Gson().fromJson(configReader, GymConfigEntity.class);
		// These are scheme names, not indices. Each one gets its own expanded template, and a
		// blank line separates the blocks.
		String[] targetsSelects = targetsSelectString.split(",");
		StringBuffer shell = new StringBuffer();
		for (int i=0;i<targetsSelects.length;i++) {
			String target = targetsSelects[i];
			String shellTemplate = generateShellTemplate(target, buildConfig, archiveType, config, uploadFlag,updateDescription);
			shell.append(shellTemplate);
			shell.append("\n\n");
		}
		excuteSystemCommandWithTmp(shell.toString(), autoRunCommands);
	}
	/**
	 * 从标准输入读取配置
	 * @throws IOException
	 */
	public static void useInputSource() throws IOException {
		if(GymBuildHelper.class.getClassLoader().getResource("config.json") == null) {
			throw new RuntimeException("找不到配置文件: config.json");
		}
		scanner = new Scanner(System.in);
		InputStreamReader configReader = new InputStreamReader(GymBuildHelper.class.getClassLoader().getResourceAsStream("config.json"));
		GymConfigEntity config = new Gson().fromJson(configReader, GymConfigEntity.class);
		System.out.println("选择打包类型: ");
		System.out.println("	 0:Debug");
		System.out.println("	 1:Release");
		// nextInt throws if the token is not an integer; there is no retry.
		int buildConfigInt = scanner.nextInt();
		BuildConfig buildConfig = BuildConfig.Debug;
		System.out.println("选择打包类型: ");
		System.out.println("	 0:development");
		System.out.println("	 1:enterprise");
		System.out.println("	 2:app-store");
		int archiveTypeInt = scanner.nextInt();
		ArchiveType archiveType = ArchiveType.development;
		List<String> targets = config.getTargets();
		System.out.println("是否上传分发平台:\n \t 0 上传\n\t 1 不上传");
		int uploadFlag = scanner.nextInt();
		StringBuffer tips = new StringBuffer("选择Target: \n");
		for(int i = 0;i < targets.size();i++) {
			tips.append("	"+i+": "+ targets.get(i)+"\n");
		}
		tips.append("(多个用逗号区分)");
		System.out.println(tips);
		// next() reads a single whitespace-delimited token, so the selection must contain no
		// spaces, e.g. "0,2".
		String targetsSelectString = scanner.next();
		List<String> targetsSelects = Arrays.asList(targetsSelectString.split(","));
		String updateDescription = "";
		// The description is asked for only when uploading; otherwise it stays empty.
		if(uploadFlag == 0) {
			System.out.println("请输入一行更新描述");
			// 第一次读取的是上一行剩余的换行
			updateDescription= scanner.nextLine();
			updateDescription= scanner.nextLine();
		}
		tips = new StringBuffer("确认您的选择:\n");
		tips.append("	编译类型：");
		// Any value other than 0 means Release, just as any archive value other than 1 or 2 means
		// development.
		if(buildConfigInt == 0) {
			buildConfig = BuildConfig.Debug;
			tips.append("Debug");
		} else {
			tips.append("Release");
			buildConfig = BuildConfig.Release;
		}
		tips.append("\n");
		tips.append("	打包类型:");
		if(archiveTypeInt == 1) {
			tips.append("enterprise");
			archiveType = ArchiveType.enterprise;
		} else if(archiveTypeInt == 2){
			tips.append("app-store");
			archiveType = ArchiveType.app_store;
		} else {
			tips.append("development");
			archiveType = ArchiveType.development;
		}
		
		tips.append("\n");
		tips.append("\n");
		tips.append("	打包Target:\n");
		String targetSelectSchemes = "";
		// The separator is added before every name except the first, giving "A,B" with no leading
		// comma; a bad index throws before anything is built.
		for(int i = 0;i < targetsSelects.size();i++) {
			tips.append("		 "+targets.get(Integer.valueOf(targetsSelects.get(i))) +" \n");
			if(i!=0) {
				targetSelectSchemes += ",";
			}
			targetSelectSchemes += targets.get(Integer.valueOf(targetsSelects.get(i)));
		}
		tips.append("\n");
		tips.append("更新描述\n");
		tips.append("		"+updateDescription);
		tips.append("\n");
		tips.append("确认按回车, 取消 Ctrl + C");
		System.out.println(tips);
		// Blocks until a byte arrives on standard input, so Enter confirms and Ctrl+C ends the
		// process before build runs.
		System.in.read();
		System.out.println("End");
		// Uses the five-argument build, so the script is opened automatically.
		build(buildConfig, archiveType, uploadFlag ==0,targetSelectSchemes, updateDescription);
	}
	/**
	 * 通过临时脚本文件执行脚本命令
	 * @param shell
	 * @param autoRunCommands
	 */
	public static void excuteSystemCommandWithTmp(String shell, boolean autoRunCommands) {
		try {
				// The name uses the current milliseconds and sits in the working directory; the
				// .command extension is what open is given to launch.
				File tmpShFile = new File("./tmp"+System.currentTimeMillis()+".command");
				// Without a charset argument, OutputStreamWriter encodes with the platform
				// default.
				BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tmpShFile)));
				bw.write(shell);
				bw.close();
				// chmod runs through excuteSystemCommand, which returns only after the command's
				// output streams have closed.
				excuteSystemCommand("chmod", "+x", tmpShFile.getAbsolutePath());
				if(autoRunCommands) {
					// The script is deleted two seconds after open is called, giving the launched
					// script that long before the file disappears.
					excuteSystemCommand("open", tmpShFile.getAbsolutePath());
					Thread.sleep(2*1000);
					tmpShFile.delete();
				}
				
			
		} catch (Exception e) {
			// Any failure in writing, chmod, open or the sleep surfaces as an unchecked exception.
			throw new RuntimeException(e);
		}
	}
	/**
	 * 执行命令并返回结果
	 * @param command
	 * @return
	 * @throws IOException
	 */
	public static String excuteSystemCommand(String... command) throws IOException {
		Map<String, String> env = System.getenv();
		ArrayList<String> arrs = new ArrayList<String>();
		for(String key : env.keySet()) {
			arrs.add(key+"="+env.get(key));
		}
		// The command array runs directly, with no shell, so no globbing or quoting is applied.
		Process p = Runtime.getRuntime().exec(command);
		InputStreamReader ir = new InputStreamReader(p.getInputStream());
		
		LineNumberReader input = new LineNumberReader(ir);
		
		StringBuffer stringBuffer = new StringBuffer();
		// The ticker logs once a second while the output is drained; it stops after both streams
		// end, finishing its current sleep first.
		ProcessThread processThread = new ProcessThread();
		processThread.start();
		String temp = null;
		// Standard output is read to the end first, then standard error, and the lines are joined
		// with no separator.
		while((temp=input.readLine())!=null){
			stringBuffer.append(temp);
		} 
		input.close();
		input = new LineNumberReader(new InputStreamReader(p.getErrorStream()));
		while((temp=input.readLine())!=null){
			stringBuffer.append(temp);
		} 
		input.close();
		processThread.stopRunning();
		String result = stringBuffer.toString();
		System.out.println(result);
		return result;
	}

}
