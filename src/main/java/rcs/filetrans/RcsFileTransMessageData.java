/*
 * Holds the state of one file transfer message: ids, local and download paths, URIs, sizes, status
 * and retry data, each set and read through plain setters and getters. It also answers whether the
 * transferred file exists. checkFileExists looks for a local file at filePath, then asks the rcsim
 * content provider, then falls back to fileUri. refreshExists stores that answer in a cached flag
 * that isExists only reads, so isExists reports false until refreshExists has run.
 * hasDownloadedContent does a separate check on downloadPath and contentUri.
 */
package rcs.filetrans;

import localsearch.QueryUtils;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import app.file.FileUtils;

import com.android.mms.MmsApp;

import java.io.File;

import safe.util.SafeInterfaceUtils;

/**
 * model of an RCS file transfer message
 * 
 */
public class RcsFileTransMessageData{

    /**
     * Target of the provider call in checkFileExists, which invokes its "checkFileExists" method.
     */
    private static final Uri RCS_URI = Uri.parse("content://rcsim/");
    
    private String contentName;
	private long   fileTransId;
	private String filePath;
	private Uri fileUri;
	
	private String mimeType;
	private String attachmentContentType; 
	private int attachmentStatus;
	private int fileTransType;
	private long fileSize;
	private long transferredSize;
	/**
	 * Defaults hold until a setter runs: no auto download, status and retry count 0, and error
	 * code -1.
	 */
	private boolean autoDownload = false;
	private int status = 0;
	private int retryCount = 0;
	private int errorCode = -1;
    private Uri contentUri;
    private String downloadPath;
    
    /**
     * Cached result of checkFileExists; changing filePath or fileUri does not update it, so call
     * refreshExists again after such changes.
     */
    private boolean exists;

    /** When the transfer's row was last written (the file sent or received), in milliseconds. */
    private long loadedAt;
    
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setAttachmentStatus(int attachmentStatus) {
		this.attachmentStatus = attachmentStatus;
	}		

	public void setTransferredSize(long transferredSize) {
		this.transferredSize = transferredSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}
	
    public void setFileUri(final Uri fileUri) {
        this.fileUri = fileUri;
    }

	public void setFileTransId(long fileTransId) {
		this.fileTransId = fileTransId;
	}
	 
	public void setFileTransType(int fileTransType) {
		this.fileTransType = fileTransType;
	}

	public void setStatus(int status) {
		this.status = status;
	}

    public void setAutoDownload(boolean autoDownload){
    	this.autoDownload = autoDownload;
    }
	

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	public String getAttachmentContentType() {
		return attachmentContentType;
	}

	/**
	 * Returns null when no path is set; the File is built without checking that anything exists on
	 * disk.
	 */
	public File getFile() {
	    if(this.filePath == null) {
	        return null;
	    }
	    
		return new File(this.filePath);
	}
	
  public String getMimeType() {
      return mimeType;
  }
	
	public String getDownloadPath() {
        return downloadPath;
    }

    public Uri getContentUri() {
        return contentUri;
    }
    
    public String getContentName() {
        return contentName;
    }

	public String getFilePath() {
		return filePath;
	}

	public int getAttachmentStatus() {
		return attachmentStatus;
	}	

	public long getTransferredSize() {
		return transferredSize;
	}

	public long getFileSize() {
		return fileSize;
	}
	
	public Uri getFileUri(){
        return fileUri;
    }

	public long getFileTransId() {
		return fileTransId;
	}
    
	public int getFileTransType() {
		return fileTransType;
	}

	public int getStatus() {
		return status;
	}

	public int getErrorCode() {
		return errorCode;
	}
	
	public int getRetryCount() {
        return retryCount;
    }
	
	/**
	 * May run a provider call through checkFileExists, so each call can cost more than a simple
	 * field read.
	 */
	public void refreshExists() {
	    exists = checkFileExists();
    }

	public boolean isExists() {
	    return exists;
	}
	
	/**
	 * A null or empty downloadPath returns false even when contentUri is set; contentUri is
	 * checked only when downloadPath is set but no file exists there.
	 */
	public boolean hasDownloadedContent(){
        if(TextUtils.isEmpty(downloadPath)){
            return false;
        }
        
        if (FileUtils.fileExists(downloadPath)) {
            return true;
        }

        return FileUtils.isUriFileExists(contentUri);
    }
	
	public boolean checkFileExists() {
	    // An empty path returns false at once, and fileUri is never consulted in that case.
	    if (TextUtils.isEmpty(filePath))
	        return false;
	    //local file exists
        if (FileUtils.fileExists(filePath))
            return true;
        
	    final Context ctx = MmsApp.getApplication().getApplicationContext();

        // ask the rcsim provider whether the file exists
        Bundle bundle = new Bundle();
        bundle.putString("filePath", filePath);
        // The provider's reply replaces the request bundle; a null reply or one without the key
        // falls through to the fileUri check.
        bundle = QueryUtils.call(ctx, RCS_URI, "checkFileExists", null, bundle);
        if(bundle != null && bundle.containsKey("isExists")){
            // When the provider answers, its answer is final even if false, and fileUri is not
            // checked.
            return SafeInterfaceUtils.getBundleBoolean(bundle,"isExists");
        }
        
        return FileUtils.isUriFileExists(this.fileUri);
	}

  @Override
  public String toString() {
      // Includes only the type, content type, id and attachment status; paths, URIs and sizes are
      // left out.
      return "RcsFileTransMessageData{" +
              "mFileTransType=" + fileTransType +
              ", mImAttachmentContentType='" + attachmentContentType + '\'' +
              ", mFileTransId=" + fileTransId +
              ", mImAttachmentStatus=" + attachmentStatus + '\'' +
              '}';
  }

    public boolean isAutoDownload() {
        return autoDownload;
	}

	public void setAttachmentContentType(String attachContentType) {
		attachmentContentType = attachContentType;
		
	}

	public void setMimeType(String type) {
		mimeType = type;
	}

	public void setDownloadPath(String path) {
		downloadPath = path;
		
	}

	public void setContentUri(Uri uri) {
		contentUri = uri;
		
	}

	public void setContentName(String name) {
		contentName = name;
	}


	public long getLoadedAt() {
		return loadedAt;
	}

	public void setLoadedAt(long loadedAt) {
		this.loadedAt = loadedAt;
	}
}
