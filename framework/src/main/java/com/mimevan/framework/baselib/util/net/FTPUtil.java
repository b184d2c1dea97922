/*
 * Wraps an Apache Commons Net FTPClient to upload, list, delete and download files on the servers
 * an FTPConfiger describes. Each public method opens its own session: login or newLogin connects
 * and authenticates, the work runs, and a finally block ends the session, so no connection stays
 * open between calls. Uploads move into the configured base directory and then the requested
 * subpath, creating missing folders through changeDirectory. They store the file under
 * fileSerName, which can gain an extension on the first upload and keeps it afterwards. An
 * instance holds one client and one mutable name, so calls on it should run one at a time.
 */
package com.mimevan.framework.baselib.util.net;

import com.mimevan.framework.baselib.util.generate.GenerateUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPClientConfig;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FTPUtil {
	private static Logger logger = LoggerFactory.getLogger(FTPUtil.class);
	/**
	 * Each FTPUtil instance has its own client, so instances used at once on different threads
	 * drive separate connections.
	 */
	private FTPClient ftpClient = new FTPClient();
	/**
	 * FTP file type given to setFileType before each transfer; constructors without this argument
	 * use FTP.BINARY_FILE_TYPE.
	 */
	private int ftpUploadType;
	/**
	 * Name the file is stored under on the server and the value the uploads return. Some uploads
	 * append an extension and write it back here, so later uploads from the same instance reuse
	 * the extended name.
	 */
	private String fileSerName;

	private FTPConfiger ftpConfiger;
	/**
	 * Each constructor fills in what it lacks and delegates to the three-argument one: binary
	 * type, the value of GenerateUtils.getUUID(), and a new FTPConfiger whose fields are null or 0
	 * until set.
	 */
	public FTPUtil() {
		this(FTP.BINARY_FILE_TYPE, GenerateUtils.getUUID(),new FTPConfiger());
	}

	public FTPUtil(FTPConfiger ftpConfiger) {
		this(FTP.BINARY_FILE_TYPE, GenerateUtils.getUUID(),ftpConfiger);
	}


	public FTPUtil(int uploadType, FTPConfiger ftpConfiger) {
		this(uploadType, GenerateUtils.getUUID(),ftpConfiger);
	}

	public FTPUtil(int uploadType) {
		this(uploadType, GenerateUtils.getUUID(),new FTPConfiger());
	}

	public FTPUtil(String fileSerName, FTPConfiger ftpConfiger) {
		this(FTP.BINARY_FILE_TYPE, fileSerName,ftpConfiger);
	}

	public FTPUtil(String fileSerName) {
		this(FTP.BINARY_FILE_TYPE, fileSerName,new FTPConfiger());
	}

	public FTPUtil(int uploadType, String fileSerName, FTPConfiger ftpConfiger) {
		this.ftpUploadType = uploadType;
		this.fileSerName = fileSerName;
		this.ftpConfiger= ftpConfiger;
	}

	/**
	 * @方法说明：登录
	 * @return 成功true 失败false
	 */
	private boolean login() {
		try {
				// Connect and login both go to this instance's client; a failed login disconnects
				// and returns false.
				ftpClient.connect(ftpConfiger.getFTP_HOST_NAME(), ftpConfiger.getFTP_HOST_PORT());
			boolean result = ftpClient.login(ftpConfiger.getFTP_USER_NAME(),ftpConfiger.getFTP_PASSWORD());
			if (!result) {
				logger.info("can not login to ftp server,{}",ftpConfiger.getFTP_HOST_NAME());
				ftpClient.disconnect();
				return false;
			}
			int reply = ftpClient.getReplyCode();
			if (!FTPReply.isPositiveCompletion(reply)) {
				ftpClient.disconnect();
				logger.info("FTP server refused connection {}.",ftpConfiger.getFTP_HOST_NAME());
				return false;
			}
			return true;
		} catch (SocketException e) {
			logger.warn("SocketException is,{}",e);
		} catch (IOException e) {
			logger.warn("IOException is,{}",e);
		}
		// Reached only when connect or login threw; the exception is logged, not rethrown.
		return false;
	}


	/**
	 * @方法说明：登录供盘服务器
	 * @return 成功true 失败false
	 */
	private boolean newLogin() {
		// Same steps as login, but with the host, port, user and password from the NEW fields.
		try {

			ftpClient.connect(ftpConfiger.getFTP_NEW_HOST_NAME(), ftpConfiger.getFTP_NEW_HOST_PORT());
			boolean result = ftpClient.login(ftpConfiger.getFTP_NEW_USER_NAME(),ftpConfiger.getFTP_NEW_PASSWORD());
			if (!result) {
				logger.info("can not login to ftp server {}",ftpConfiger.getFTP_NEW_HOST_NAME());
				ftpClient.disconnect();
				return false;
			}
			int reply = ftpClient.getReplyCode();
			if (!FTPReply.isPositiveCompletion(reply)) {
				ftpClient.disconnect();
				logger.info("FTP server refused connection.{}",ftpConfiger.getFTP_NEW_HOST_NAME());
				return false;
			}

			return true;
		} catch (SocketException e) {
			logger.warn("SocketException is,{}",e);
		} catch (IOException e) {
			logger.warn("IOException is,{}",e);
		}
		return false;
	}



	/**
	 * Returns the stored name, or an empty string when login, a directory change or the store
	 * fails. A null ftpFileSrc throws NullPointerException out of the method, after finally has
	 * closed the stream and the session.
	 */
	public String upload(File srcFile, String ftpFileSrc) {

		if (login()) {
			InputStream fis = null;
			try {
				ftpClient.setControlEncoding("GBK");
				FTPClientConfig conf = new FTPClientConfig(
						FTPClientConfig.SYST_NT);
				conf.setServerLanguageCode("zh");
					fis = new FileInputStream(srcFile);
				/** 变更路径 */
				if(!changeDirectory(ftpConfiger.getFTP_SERVER_DIR())){
					return "";
				}

				ftpClient.setBufferSize(1024); // 设置上传缓存
				ftpClient.setControlEncoding("GBK");
				ftpClient.setFileType(ftpUploadType);
				if (!ftpFileSrc.equals("")) {
					if (!changeDirectory(ftpFileSrc)) {
						return "";
					}
				}
				//重新定义ftp上传的文把文件名送入
				if(!fileSerName.matches(".*\\..*")){
					String srcFileName=srcFile.getName();
					int pos = srcFileName.lastIndexOf(".");
					String ext = srcFileName.substring(pos + 1);
					fileSerName=fileSerName+"."+ext;
				}
				// 设置上传文件服务器上的文件名
				boolean fileSerCreated = ftpClient.storeFile(fileSerName, fis);
				if (!fileSerCreated) {
					logger.info("FTP upload file was failed {}" + fileSerName);
					return "";
				}
				IOUtils.closeQuietly(fis);
			} catch (SocketException e) {
				logger.warn("SocketException is,{}",e);
				return "";
			} catch (IOException e) {
				logger.warn("Exception is, {}",e);
				return "";
			} finally {
				IOUtils.closeQuietly(fis);
				closeCon();
			}
			// Reached only when the store finished; an IOException returns "" above.
			return fileSerName;
		} else {
			return "";
		}
	}


	/**
	 *
	 * @方法说明：文件上传
	 */
	//fis 文件流
	//ftpFileSrc 指定上传的路径
	public String upload(InputStream fis, String ftpFileSrc) {
		// Stores the stream under fileSerName as it is, with no extension added. The caller's
		// stream is closed here only after a successful store and is left open on every failure
		// path.
		if (login()) {
			try {
				ftpClient.setControlEncoding("GBK");
				FTPClientConfig conf = new FTPClientConfig(
						FTPClientConfig.SYST_NT);
				conf.setServerLanguageCode("zh");
				/** 变更路径 */
				if(!changeDirectory(ftpConfiger.getFTP_SERVER_DIR())){
					return "";
				}
				ftpClient.setBufferSize(1024); // 设置上传缓存
				ftpClient.setControlEncoding("GBK");
				ftpClient.setFileType(ftpUploadType);
				if (!ftpFileSrc.equals("")) {
					if (!changeDirectory(ftpFileSrc)) {
						return "";
					}
				}
				/**
				 * 若上传文件为二进制文件，则fileType为FTP.BINARY_FILE_TYPE
				 * 若上传文件为文本文件，则fileType为FTP.ASCII_FILE_TYPE
				 */
				// 设置上传文件服务器上的文件名
				boolean fileSerCreated = ftpClient.storeFile(fileSerName, fis);
				if (!fileSerCreated) {
					logger.info("FTP upload file was failed{}", fileSerName);
					return "";
				}
				IOUtils.closeQuietly(fis);
			} catch (SocketException e) {
				logger.warn("SocketException is,", e);
				return "";
			} catch (IOException e) {
				logger.warn("IOException is,", e);
				return "";
			} finally {
				closeCon();
			}
			return fileSerName;
		} else {
			return "";
		}
	}




	/**
	 *
	 * @方法说明：供盘文件上传
	 *
	 *            fileName 指定上传的文件名 ftpFileSrc 指定上传的路径 srcFileInputStream 文件流
	 */
	public String newUpload(String fileName, String ftpFileSrc,
			InputStream srcFileInputStream) {
		// Logs in to the second server and skips the base directory, so ftpFileSrc is resolved
		// from the login directory and must not be null. fileName is used only to derive the
		// extension.
		if (newLogin()) {
			try {
				ftpClient.setControlEncoding("GBK");
				FTPClientConfig conf = new FTPClientConfig(
						FTPClientConfig.SYST_NT);
				conf.setServerLanguageCode("zh");
				ftpClient.setBufferSize(1024); // 设置上传缓存
				ftpClient.setControlEncoding("GBK");
				ftpClient.setFileType(ftpUploadType);
				if (!changeDirectory(ftpFileSrc)) {
					return "";
				}

				/**
				 * 若上传文件为二进制文件，则fileType为FTP.BINARY_FILE_TYPE
				 * 若上传文件为文本文件，则fileType为FTP.ASCII_FILE_TYPE
				 */
				if(!fileSerName.matches(".*\\..*")){
					// With fileSerName "abc" and fileName "report.pdf", pos is 6, ext is "pdf" and
					// the name becomes "abc.pdf".
					int pos = fileName.lastIndexOf(".");
					String ext = fileName.substring(pos + 1);
					fileSerName=fileSerName+"."+ext;

				}
				// The control encoding is GBK, so the name is sent as it is and encoded as GBK.
				String name = fileSerName;

				boolean fileSerCreated = ftpClient.storeFile(name,
						srcFileInputStream);
				if (!fileSerCreated) {
					logger.info("FTP upload file was failed{}", fileSerName);
					return "";
				}
				IOUtils.closeQuietly(srcFileInputStream);
			} catch (SocketException e) {
				logger.warn("SocketException is,{}", e);
				return "";
			} catch (IOException e) {
				logger.warn("IOException is,{}", e);
				return "";
			} finally {
				closeCon();
			}
			return fileSerName;
		} else {
			return "";
		}
	}

	/**
	 *
	 * @方法说明：文件上传
	 *
	 *            fileName 指定上传的文件名 ftpFileSrc 指定上传的路径 srcFileInputStream 文件流
	 */
	public String upload(String fileName, String ftpFileSrc,
			InputStream srcFileInputStream) {
		// Like the File upload but reading a caller's stream: base directory first, then
		// ftpFileSrc with no empty-string check. The extension comes from fileName.
		if (login()) {
			try {
				ftpClient.setControlEncoding("GBK");
				FTPClientConfig conf = new FTPClientConfig(
						FTPClientConfig.SYST_NT);
				conf.setServerLanguageCode("zh");
				/** 变更路径 */
				if(!changeDirectory(ftpConfiger.getFTP_SERVER_DIR())){
					return "";
				}
				ftpClient.setBufferSize(1024); // 设置上传缓存
				ftpClient.setControlEncoding("GBK");
				ftpClient.setFileType(ftpUploadType);
				if (!changeDirectory(ftpFileSrc)) {
					return "";
				}


				/**
				 * 若上传文件为二进制文件，则fileType为FTP.BINARY_FILE_TYPE
				 * 若上传文件为文本文件，则fileType为FTP.ASCII_FILE_TYPE
				 */
			if(!fileSerName.matches(".*\\..*")){
				int pos = fileName.lastIndexOf(".");
				String ext = fileName.substring(pos + 1);
				fileSerName=fileSerName+"."+ext;

			}
				String name = fileSerName;

				boolean fileSerCreated = ftpClient.storeFile(name,
						srcFileInputStream);
				if (!fileSerCreated) {
					logger.info("FTP upload file was failed{}", fileSerName);
					return "";
				}

				IOUtils.closeQuietly(srcFileInputStream);
			} catch (SocketException e) {
				logger.warn("SocketException is,{}" + e);
				return "";
			} catch (IOException e) {
				logger.warn("IOException is,{}" + e);
				return "";
			} finally {
				closeCon();
			}
			return fileSerName;
		} else {
			return "";
		}
	}



	/**
	 *
	 * @方法说明：取得FTP路径下所有文件的文件名
	 * @param ftpDir
	 *            FTP的路径
	 */
	public  List<String> getFtpFiles(String ftpDir) {
		// The list stays empty when login fails or listing throws, so an empty result cannot tell
		// an empty directory from a failure.
		List<String> ftpFileNames = new ArrayList<String>();
		if (login()) {
			try {
				// Uses UTF-8 where the uploads use GBK, so non-ASCII names may list differently
				// from how they were stored.
				ftpClient.setControlEncoding("UTF-8");
				FTPClientConfig conf = new FTPClientConfig(
						FTPClientConfig.SYST_NT);
				conf.setServerLanguageCode("zh");
				FTPFile[] ftpFiles = ftpClient.listFiles(ftpDir);
				for (FTPFile ftpFile : ftpFiles) {
					ftpFileNames.add(ftpFile.getName());
				}
			} catch (IOException e) {
				logger.warn("IOException is," + e.getMessage());
			} finally {
				closeCon();
			}

		}
		return ftpFileNames;
	}



	/**
	 *
	 * @方法说明：删除文件
	 *
	 *
	 */
	public  boolean deleteFile(String fileName) throws IOException {
		// Chooses the subdirectory from the text after the last dot. With the list {"png","jpg"},
		// "a.png" is deleted from the image directory, while "a.PNG" or "notes.txt" is deleted
		// from the document directory. Errors are logged and give false.
		if(login()){
			boolean deleted=false;
			int pos = fileName.lastIndexOf(".");
			String ext = fileName.substring(pos + 1);
			try {
				ftpClient.changeWorkingDirectory(ftpConfiger.getFTP_SERVER_DIR());
				if(ftpConfiger.getFTP_IMAGE_FILE_EXT() != null && Arrays.asList(ftpConfiger.getFTP_IMAGE_FILE_EXT()).contains(ext)==true){
					ftpClient.changeWorkingDirectory(ftpConfiger.getFTP_SERVER_IMG_DIR());
					deleted = ftpClient.deleteFile(fileName);
				}else{
					ftpClient.changeWorkingDirectory(ftpConfiger.getFTP_SERVER_DOC_DIR());
					deleted = ftpClient.deleteFile(fileName);
				}
			} catch (SocketException e) {
				logger.warn("Exception is,{}",e);
			} catch (IOException e) {
				logger.warn("Exception is,{}",e);
			} finally {
				// Disconnects directly, without the QUIT that closeCon sends.
				try {
					ftpClient.disconnect();
				} catch (IOException e) {
					logger.warn("IOException is,",e);
				}
			}
			return deleted;
		}
		return false;
	}

	/**
	 * Moves into ftpFileSrc, building it when the server answers 550. On 550 it walks the path one
	 * segment at a time from wherever the failed change left the client, skipping empty segments
	 * from leading, trailing or doubled slashes. For example, "/a/b" steps into a, then b, and
	 * issues MKD for any step whose CWD fails. Returns false when a folder cannot be made.
	 * IOExceptions propagate to the caller.
	 */
	private  boolean changeDirectory(String ftpFileSrc) throws IOException {

		ftpClient.changeWorkingDirectory(ftpFileSrc);
		int returnCode = ftpClient.getReplyCode();
		ftpClient.printWorkingDirectory();
		if (returnCode == 550) {
			String[] paths = ftpFileSrc.split("/");
			for (int i=0;i < paths.length;i++) {
				if (!paths[i].equals("")) {
					if(!ftpClient.changeWorkingDirectory(paths[i])){
						boolean flag = ftpClient.makeDirectory(paths[i]);
						if (!flag) {
							logger.info("FTP create fileDir was error {}",ftpFileSrc);
							return false;
						} else {
							logger.info("FTP create fileDir name:{} was success",paths[i]);
							ftpClient.changeWorkingDirectory(paths[i]);
						}
					}
				}
			}
		} else if (!FTPReply.isPositiveCompletion(returnCode)) {
			// Any other failing code, such as a permission error, is reported as a failure.
			logger.info("FTP change fileDir was error {}",ftpFileSrc);
			return false;
		}
		return true;
	}



	/**
	 * Does nothing when not connected, so every method can call it without tracking state;
	 * disconnect runs in finally so the socket is released even if logout throws.
	 */
	private void closeCon() {
		if (ftpClient != null && ftpClient.isConnected()) {
			try {
				ftpClient.logout();
			} catch (IOException e) {
				logger.warn("IOException is,{}",e);
			}finally{
				try {
					ftpClient.disconnect();
				} catch (IOException e) {
					logger.warn("IOException is,{}",e);
				}
			}
		}

	}
	/**
	 * @方法说明：下载FTP服务器上的文件到本地
	 * @param remotePath
	 *            FTP服务器上的要下载的文件的相对路径
	 * @param fileName
	 *            FTP服务器上的要下载的文件
	 * @param localPath
	 *            下载后保存到本地的路径
	 * @return v boolean 类型 如果下载成功。返回true，否则，返回false
	 */
	public boolean downFile(String remotePath, String fileName, String localPath) {
		// Lists the remote directory and downloads the entry whose name equals fileName exactly,
		// writing it to localPath/fileName and creating localPath first. Returns true only if a
		// matching entry was retrieved; the result of the directory change is not checked.
		boolean success = false;
		try {
			if (!login()) {
				return success;
			}
			int reply = ftpClient.getReplyCode(); // 取得返回的状态码
			if (!FTPReply.isPositiveCompletion(reply)) { // 如果回复的代码不是一个肯定的则关闭连接
				ftpClient.disconnect();// 关闭连接
				return success;
			}
			ftpClient.changeWorkingDirectory(remotePath);// 转移到FTP服务器上要下载文件所在的目录及空目录
			ftpClient.setFileType(ftpUploadType);
			FTPFile[] ftpFiles = ftpClient.listFiles(); // 列出FTP上的所有文件
			for (FTPFile ftpFile : ftpFiles) { // 遍历
				if (ftpFile.getName().equals(fileName)) { // 如果FTP文件和要下载的文件同名
					logger.info("找到了文件，文件名为:"
							+ fileName.toString());
					// FileOutputStream truncates an existing file at this path before writing.
					File localFile = new File(localPath + "/"
							+ ftpFile.getName()); // 在本地创建要下载的文件
					File localDir = new File(localPath);
					if (!localDir.exists()) { // 如果之行路径上面的目录不存在则先创建之
						localDir.mkdirs();
					}

					OutputStream is = new FileOutputStream(localFile); // 创建要往本地写输出流
					// success stays false when no file matched or the transfer failed.
					try {
						success = ftpClient.retrieveFile(ftpFile.getName(), is); // 下载FTP服务上的文件
					} finally {
						is.close();
					}
				} else { // 如果不是所要下载的文件则跳过

					logger.info("所有文件：" + ftpFile.getName());
					logger.info("没有找到了文件");
				}
			}

			return success;
		} catch (IOException e) {
			logger.warn("IOException is,{}",e);
		} finally {
			closeCon();
		}
		return success;
	}
}
