/*
 * Collects every pom.xml under a fixed project directory, searching up to a depth limit, then
 * rewrites each file in place. While reading, it drops merge-conflict marker lines and any
 * <version> line inside a conflict block, printing them instead. Lines from both sides of the
 * conflict are kept. If a <parent> block ends without a surviving <version> line, a fixed version
 * line is inserted before </parent>.
 */
package com.ixtavan.tianxiao.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class GitUtil {

	/**
	 * queryPom lists directories for levels 0 through 5, so the search covers the root plus five
	 * nested directory levels.
	 */
	private static int maxLevel = 5;

	public static void resolveVersionConflict() throws IOException {
		String path = "/Users/devuser/workspace/tianxiao/tianxiao-service";
		List<File> list = new ArrayList<File>();
		queryPom(path, list, 0);

		for (File file : list) {
			System.out.println(file.getAbsolutePath());
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
			String line = br.readLine();
			List<String> content = new ArrayList<String>();
			// start is true between a "<<<<<" marker and the next ">>>>" marker or </parent>;
			// parentVersion records whether a kept <version> line followed the latest <parent>.
			boolean start = false;
			boolean parentVersion = false;
			while (line != null) {
				String str = line.trim();
				if (str.startsWith("<<<<<")) {
					start = true;
					System.out.println(str);
				} else if (str.startsWith("====")) {
					System.out.println(str);
				} else if (str.startsWith(">>>>")) {
					System.out.println(str);
					start = false;
				} else if (start && str.startsWith("<version>")) {
					System.out.println(str);
				} else if (str.startsWith("</parent>")) {
					start = false;
					// A parent version that appeared only inside a conflict was dropped, so
					// parentVersion is still false here and the fixed version is added in its
					// place.
					if (!parentVersion) {
						content.add("		<version>1.9.7-SNAPSHOT</version>");
					}
					content.add(line);
				} else {
					if (str.startsWith("<parent>")) {
						parentVersion = false;
					} else if (str.startsWith("<version>")) {
						parentVersion = true;
					}
					content.add(line);
				}
				line = br.readLine();
			}
			// Passing false truncates the file, so the kept lines replace its whole contents.
			// newLine writes the platform line separator after each line.
			FileWriter writer = new FileWriter(file, false);
			BufferedWriter bw = new BufferedWriter(writer);
			for (int i = 0; i < content.size(); i++) {
				if (i == 0) {
					bw.write(content.get(i));
				} else {
					bw.append(content.get(i));
				}
				bw.newLine();
			}
			bw.flush();
			bw.close();
			br.close();
		}

		System.out.println(list.size());
	}

	private static void queryPom(String path, List<File> pomPathList, int level) {

		if (level > maxLevel) {
			return;
		}
		level++;
		File file = new File(path);
		for (String fileName : file.list()) {
			String subPath = path + "/" + fileName;
			if (fileName.equals("pom.xml")) {
				File pom = new File(subPath);
				if (pom.exists()) {
					pomPathList.add(pom);
				}
			} else if (!fileName.startsWith(".")) {
				File dir = new File(subPath);
				if (dir.isDirectory()) {
					queryPom(path + "/" + fileName, pomPathList, level);
				}
			}
		}
	}

	public static void main(String[] args) throws IOException {
		resolveVersionConflict();
	}
}
