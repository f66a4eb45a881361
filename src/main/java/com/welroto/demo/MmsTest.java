/*
 * Packs each entry listed in the sample folder under the working directory into one byte array,
 * encodes it as MIME Base64 and URL-encodes it, then posts it with the command-line account fields
 * to an MMS gateway and prints the reply. readByFolderUrl builds one record per entry from a name,
 * a length and the bytes that readFile returns. SendMms writes the form body and collects the
 * response lines. DecodeBase64 reverses the Base64 step, and getCharset guesses a text encoding
 * from a file's first two bytes.
 */
package com.welroto.demo;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import java.util.Base64;

public class MmsTest {
	public static void main(String[] args) throws FileNotFoundException{
		try {
			//---------------把多张图片转换成一个byte数组-----------------
			String ProjectUrl = System.getProperty("user.dir");//获得项目根路径
			String MmsFolderUrl = ProjectUrl+File.separator+"sample";//彩信的文件夹物理路径
			byte[] b = readByFolderUrl(MmsFolderUrl);
			//彩信接口只能发送编码的，所以把彩信文件编码一下并且URL编码一下。
			String content = URLEncoder.encode(EncodeBase64(b),"utf-8"); 
				
			//参数：userid account password mobile subject [sendTime extno]，没给的为空
			String[] p = new String[7];
			// Takes up to seven arguments in the order userid, account, password, mobile, subject,
			// sendTime, extno; missing ones become empty strings, so with three arguments p[3] to
			// p[6] are all empty.
			for (int i = 0; i < p.length; i++) p[i] = i < args.length ? args[i] : "";
			// The encoded folder content goes in between subject and sendTime, so it is not one of
			// the command-line arguments.
			String result = SendMms(p[0], p[1], p[2], p[3], p[4], content, p[5], p[6]);
			System.out.println("result："+result);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	//----------------------------把多张像片合成一个byte[]的方法------------------------------
	/**
	 * 把多张像片合成一个byte[]
	 * @param FolderUrl 文件夹存放路径
	 * @return	byte数组
	 * @throws IOException
	 */
	public static byte[] readByFolderUrl(String FolderUrl) throws IOException{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (FolderUrl == null || FolderUrl == "") {
			throw new NullPointerException("文件夹路径不对");
		}
		
		File file=new File(FolderUrl);
		String[] files=file.list();
		for(String f:files ){
			// Each record starts with the entry name in ASCII plus a zero byte as terminator; for
			// example, a.jpg gives six bytes.
			byte[] b = (f+"\0").getBytes("ascii");//要写有名称，而且不能带url
			out.write(b);//写入图片名称
			
			byte[] c = readFile(FolderUrl+File.separator+f);
			//把长度以小端模式写出来
			int len = c.length;
			// The length is written little-endian: 300 bytes (0x12C) gives 0x2C, 0x01, 0x00, 0x00.
			b = new byte[4];
			b[0] = (byte) ((len >> 0) & 0xFF);
			b[1] = (byte) ((len >> 8) & 0xFF);
			b[2] = (byte) ((len >> 16) & 0xFF);
			b[3] = (byte) ((len >> 24) & 0xFF);
			out.write(b);//写入二进制数据长度
			out.write(c);//写入二进制数据
		}
		//每个文件有三段数据：名称、长度、内容。
		byte[] allbyte = out.toByteArray();
		out.close();
		return allbyte;
	}
	//------------------按图片路劲读成byte数组----------------------------------
	/**
	 * 
	 * @param fileName	图片的物理路径
	 * @return	byte数组
	 * @throws IOException
	 */
	public static byte[] readFile(String fileName) throws IOException{
		if (fileName == null || fileName == "") {
			throw new NullPointerException("文件夹路径不对");
		}
		
		File file=new File(fileName);
		long length=file.length(); //返回此抽象路径名表示的文件的长度
		// The array is sized from the file length cast to int.
		byte[] ary = new byte[(int) length];//先转化为int
		BufferedInputStream in=new BufferedInputStream(new FileInputStream(file));
		try {
		// A single read call must fill the whole array; any shorter count raises an IOException.
		int r =  in.read(ary);//返回实际读取的字节数
		if (r!=length) {
			throw new IOException("读取文件出错！");
		}
		} finally {
		// The stream is closed in finally, so it is released even when the length check throws.
		in.close();
		}
		return ary;
	}
	public static String SendMms(String userid,String account,String password,String mobile,String subject,String content,String sendTime,String extno){
		StringBuffer sub = new StringBuffer();
		try {
			try{
				//-----------------彩信接口地址--------------------------
				String qurl = System.getProperty("mms.url", "https://sms-gateway.example/mms.aspx");
				//-----------------定义参数字符串。其中content就是从byte[]转过来的字符串。--------------------------
				//content已由调用方URL编码，其余参数在这里编码
				String parameter = "action=send&userid="+URLEncoder.encode(userid,"utf-8")+"&account="+URLEncoder.encode(account,"utf-8")+"&password="+MD5.GetMD5Code(password)+"&mobile="+URLEncoder.encode(mobile,"utf-8")+"&subject="+URLEncoder.encode(subject,"utf-8")+"&content="+content+"&sendTime="+URLEncoder.encode(sendTime,"utf-8")+"&extno="+URLEncoder.encode(extno,"utf-8");
				//-----------------请求地址------------------------------------
				URL url = new URL(qurl);
				URLConnection con = url.openConnection();
				// Output has to be enabled before getOutputStream, because the parameters travel
				// as the request body.
				con.setDoOutput(true);
				OutputStreamWriter out = new OutputStreamWriter(con.getOutputStream(),"utf-8");
				out.write(parameter);//输入参数
				out.flush();
				out.close();
				//-----------------------------获取返回值------------------------------
				BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream(),"UTF-8"));
				String line;
				// Reply lines are joined without separators, so a two-line reply comes back as one
				// string.
				while((line = br.readLine()) != null){
					sub.append(line);
				}
				br.close();
			}catch(IOException e) {
				e.printStackTrace();
			}
		}catch(Throwable e){
			
		}
		// Returns whatever was read, which is empty if the request failed before any reply line
		// arrived.
		return sub.toString();
	}
	
	/**
	 * Base64's MIME encoder wraps its output into lines, so the result can contain line breaks.
	 */
	public static String EncodeBase64(byte[] bstr){//get RequestString
		return Base64.getMimeEncoder().encodeToString(bstr);
	}	
	public static byte[] DecodeBase64(String str){//解Base64
		byte[] bt = null;
		try{
			try{
				// The MIME decoder skips the line breaks that EncodeBase64 inserts, so its output
				// decodes back to the original bytes.
				bt = Base64.getMimeDecoder().decode(str);
			}catch(IllegalArgumentException e) {
				e.printStackTrace();
			}
		}catch(Throwable e){
			
		}
		// Stays null when the input was not valid Base64.
		return bt;
	}
    private static String getCharset(String fileName) throws IOException {
        BufferedInputStream bin = new BufferedInputStream(new FileInputStream(
                fileName));
        // The first two bytes are combined big-endian, so a file starting EF BB gives 0xefbb.
        int p = (bin.read() << 8) + bin.read();

        String code = null;

        switch (p) {
            case 0xefbb:
                code = "UTF-8";
                break;
            case 0xfffe:
                code = "Unicode";
                break;
            case 0xfeff:
                code = "UTF-16BE";
                break;
            // Any file without one of these marks is treated as GBK.
            default:
                code = "GBK";
        }

        return code;
    }
}
