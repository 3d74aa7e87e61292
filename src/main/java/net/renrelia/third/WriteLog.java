/*
 * Appends a string to errorlog.txt in an rsgame folder on external storage. Any failure is printed
 * and the writer closed; nothing is thrown to the caller.
 */
package net.renrelia.third;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

public class WriteLog {
	public static void writeLog(String log){
		String path = null;
		File file = null;
		BufferedWriter bufferedWriter = null;
		
		try {
			// 创建文件对象
	        path = Environment.getExternalStorageDirectory().toString() + "/rsgame/errorlog.txt";
	        if(path != null) {
		        file = new File(path);
		        // mkdirs creates the rsgame folder if it is absent. The writer below opens in
		        // append mode, so earlier entries stay and no newline is added between them.
		        file.getParentFile().mkdirs();

		        // 创建FileWriter对象，用来写入字符流
		        bufferedWriter = new BufferedWriter(new FileWriter(file, true));
		        // 写入到缓冲区
		        bufferedWriter.write(log);
		    
		        bufferedWriter.flush();
		        bufferedWriter.close();	    
	        }
		}catch(Exception e){
			e.printStackTrace();
			try {
				if (bufferedWriter != null) bufferedWriter.close();
			} catch (Exception closing) {
			}
		}
	}
}
