/*
 * Checks a server for a newer build of the running app, downloads it, verifies it and hands it to
 * an installer. A caller gets the shared instance from getInstance and calls checkForUpdata, which
 * starts a background thread that sends an HTTP GET carrying the installed version code and
 * package name. The JSON reply fills a VersionInfo, and the outcome is posted as a message to
 * UPhandler, which shows dialogs on the main thread. Accepting the offer runs startDownload, whose
 * thread streams the package to a file while updating a progress notification. On success the
 * signature is checked and the package goes either to the market app's install broadcast or to the
 * system installer. Each ending path clears the static isChecking flag and the singleton
 * reference, so the next getInstance call builds a fresh instance bound to the Activity it is
 * given.
 */
package com.base.version;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;
import android.widget.Toast;

import com.base.datacollect.AbsDataCollectFormat;
import com.base.datacollect.BaseDataCollect_Get;
import com.base.log.BaseLog;
import com.base.net.HttpNet;
import com.base.net.INet;
import com.base.net.INetListenser;
import com.base.net.NetConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检测版本更新的分装类
 */
public class VersionManager{
	/**
	 * Shared instance; set to null on each finished, failed or cancelled check so the next
	 * getInstance creates a new one with the caller's Activity.
	 */
	private static VersionManager VersionManagerInstance=null;
	/**
	 * Message codes for UPhandler; worker threads post them so that every dialog and notification
	 * change runs on the main thread.
	 */
	private final static int MSG_UPDATAINFO= 1; //需要更新消息ID
	private final static int MSG_UPDATA_NODEED=2; //不需要更新消息ID
	private final static int MSG_DOWNLOAD_FINISH=3; //除载完成消息
	private final static int MSG_DOWNLOAD_FAILD=4; //下载失败
	private final static int MSG_CHECKING=5; //检测中！消息
	private final static int MSG_CHECK_FAIL=6; //检查失败
	private final static int MSG_BACKGROUND_INSTALL=7;//非前端时候安装
	private boolean isFinishWhenSetAPN=true;
	String appName = "";//应用名
	PackageInfo pkgInfo;  //package信息
	ApplicationInfo appInfo;
	/**
	 * Base server address; setService replaces it, and checkForUpdata appends the request path and
	 * query to it.
	 */
	private String ServicURL="http://update.example:9999/";  //设置的服务器URL
	private String URL=""; //实际请求String
    /**
     * When true, the checking, no-update and check-failed dialogs are suppressed, but a found
     * update is still offered through showDialog.
     */
    private static boolean isAutoUpdata=false; //自动检测
    /**
     * Static guard: while true, checkForUpdata does nothing, so only one check runs at a time
     * across instances.
     */
    private  static boolean isChecking=false; //检测中
    @SuppressWarnings("unused")
	private class VersionInfo{
    	private String iVersionName;
    	private int iVersionCode;
    	public String getiDesc() {
			return iDesc;
		}
		public String getiUrl() {
			return iUrl;
		}
		public int getiVersionCode() {
			return iVersionCode;
		}
		public String getiVersionName() {
			return iVersionName;
		}
		public void setiDesc(String iDesc) {
			this.iDesc = iDesc;
		}
		public void setiUrl(String iUrl) {
			this.iUrl = iUrl;
		}
		public void setiVersionCode(int iVersionCode) {
			this.iVersionCode = iVersionCode;
		}
	    public void setiVersionName(String iVersionName) {
			this.iVersionName = iVersionName;
		}
	    private String iDesc;
	    private String iUrl;
    }
    /**
     * Written on the network thread in ConnectFinish and read by the handler only after the
     * MSG_UPDATAINFO message that follows the write.
     */
    VersionInfo vinfo; //vinfo为VersionInfo的实例
    private String PackageName=""; //应用包名.  
    ProgressDialog checkingDialog; //检查中等待dialog
    String SaveFileName="";
    /**
     * Chosen by the download thread from free space; MSG_DOWNLOAD_FINISH uses it to decide whether
     * the package sits in external storage or in the app's private files.
     */
    private boolean isSdUseable=true;
    int downProcess = 0; //滚动条显示的下载进度
    Activity context=null;
    /**
     * Static so that getInstance can set it before the instance exists; used as the icon of every
     * notification posted here.
     */
    static int uploadIcon; // 图标(通知更新界面时显示)
    /**
     * Also refreshes PackageName, which goes into the request query, so the two stay in step.
     */
    public void setPkgInfo(PackageInfo pkgInfo) {
		this.pkgInfo = pkgInfo;
		PackageName=pkgInfo.packageName;
	}
    /**
     * A manual check is reported to the server as auto=false, an automatic one as auto=true.
     */
    static boolean isManual=false;
    /**
     * The progress, failure and completion notifications all use this id, so each one replaces the
     * one before it.
     */
    int notifyID=91761; //通知栏id
//----------------------------下载所需上下文----------------------//   
    NotificationManager updateNotificationManager;
    Notification updateNotification;
    Intent updateIntent;
    PendingIntent updatePendingIntent;
    public void setUploadIcon(int uploadIcon) {
		VersionManager.uploadIcon = uploadIcon;
	}
    /**
     * Keys of the statistics map filled by the AbsDataCollectFormat subclasses; the op value is
     * "1" for a check and "2" for a download.
     */
    String keyOp="a";
	String id="id";
	String cpv="cpv";
//----------------------------------------------------------------//
	private static AlertDialog checkFailAlert;
	private AlertDialog noUpdateAlert;
	private AlertDialog updateAlert;
	private File updateDir;
	private File updateFile;
	Uri uri;
	FileOutputStream fos;
    
	/**
	 * One receiver serves two registrations: package add or replace events from regReceiver, and
	 * install reports from regAutoReceiver.
	 */
	private BroadcastReceiver receiver=new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			if(intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)||intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)){ //包安装成功
				// The data string has the form "package:<name>", so a contains test is used rather
				// than equality.
				String packageName=intent.getDataString(); //获得安装成功的保重	
				if(packageName.contains(pkgInfo.packageName)){ //判断安装成功的是否为本程序
				}
				else{ //非本程序返回
					return;
				}
			}
			else if(intent.getAction().equals("com.gionee.aora.market.action.INSTALLREPORT")){
				// A missing extra also reads as 0, which is handled as a failed install and falls
				// back to the system installer.
				int resultCode =intent.getIntExtra("resultcode", 0);
				if(resultCode==0){
					Log.e("安装失败","采用系统安装器进行安装");
					startDefInstall();
					return;
				}
			}
			// Reached on an add or replace of this package, or on a non-zero install report; it
			// clears the download notification and drops the receiver.
			Toast.makeText(context,"安装完毕", Toast.LENGTH_LONG).show();
			updateNotificationManager.cancel(notifyID);
			unRegReceiver();
		}
	};
    /**
     * Progress values and the latest chunk, written by the download listener and read in its
     * ConnectFinish for the completeness and error checks.
     */
    long havedown=0;
    long needdown=0;
    byte[] fileData;
    /**********私有构造函数，获取包版本信息************/
	private VersionManager(Activity context)
	{
		PackageManager packageManager=null;
		BaseLog.print("T卡剩余空间：：：：：：：：：：：：：：：：：：：："+getRemaindSpace());
		this.context=context;
		  packageManager=this.context.getPackageManager();
	        try {
	        	pkgInfo=packageManager.getPackageInfo(this.context.getPackageName(),0);
	        	appInfo=pkgInfo.applicationInfo;
	        	   //得到应用的名称  
		        appName =  (String) packageManager.getApplicationLabel(appInfo);  
		        PackageName=pkgInfo.packageName;//得到包名	        
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}  
	}
	/*****************单例模式,实例化 *************************/
	public static VersionManager getInstance(Activity context,int uiuploadIcon,boolean isManual)
	{
		// Locking on the class keeps two threads from both seeing null and creating two instances;
		// icon and mode are overwritten on every call, even when the instance already exists.
		synchronized (VersionManager.class) {
	        VersionManager.uploadIcon=uiuploadIcon;
	        VersionManager.isManual=isManual;
		   if(VersionManagerInstance==null)
		   {
			   BaseLog.print("新建一个对象！！！！！！！！！！！！！！！！！！！！！！！！！");
			   VersionManagerInstance=new VersionManager(context);
		   }
		return VersionManagerInstance;
		}
	}
	/*设置检查更新的服务器，*/
	public void setService(String aService)
	{
		// Makes the base end in a slash so the path appended later joins correctly, e.g.
		// "host/api" becomes "host/api/".
		if(!aService.endsWith("/"))
			ServicURL=aService+"/";
		else
			ServicURL=aService;
	}
    /*是否存版本相同*/
    private boolean compareVersion(PackageInfo pkg,VersionInfo vinfo)
    {
    	// Returns true only when the codes match exactly, so any different server code, lower ones
    	// included, is treated as an update.
    	if(pkg.versionCode==vinfo.getiVersionCode()) //版本相同
    	{	
    		return true;
    	}
    	else 
    	{ 
    		return false;
    	}
    }
	
		    // 主线程  
	    private Handler UPhandler=new Handler(){
	    	
			public void handleMessage(Message msg) {
				// Runs on the main thread; every case that ends a check resets isChecking and the
				// singleton so a later check can start.
				switch (msg.what) {
				case MSG_UPDATAINFO:
					TryCloseDialog(); 
					// Dialogs are shown only when this app's task is in front and the Activity is
					// not finishing; otherwise the result is dropped and the state is reset.
					if(isCanPopDialog())
					{
						BaseLog.print("弹出更新对话框!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
						showDialog(vinfo,context);
					}
					else
					{
						isChecking=false;
						VersionManagerInstance=null;
					}
					break;
				case MSG_UPDATA_NODEED:
					TryCloseDialog(); 
					if((isAutoUpdata==false))   //如果不是自动检查
					{
						if(isCanPopDialog())
						{
							BaseLog.print("弹出无需更新对话框!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
							  AlertDialog.Builder builder = new AlertDialog.Builder(context);
							  builder.setTitle("检查完毕,未找到新版本")
							  .setPositiveButton("确定", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.dismiss();
									}});
							    noUpdateAlert=builder.create();					    	
							    noUpdateAlert.show();	
						}
					}
					isChecking=false;
					VersionManagerInstance=null;
					break;
				case MSG_DOWNLOAD_FINISH:
					BaseLog.print("弹出下载完成通知!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
					// The install target depends on where the download thread wrote the file:
					// external storage or the private file named SaveFileName.
					uri=null;
					if(isSdUseable){
						uri=Uri.fromFile(updateFile);
					}else {
						uri=Uri.fromFile(context.getFileStreamPath(SaveFileName));
					}
					// A package whose name or signature set differs from the installed app is not
					// installed and is reported as a download failure.
					if(!isSignedAsInstalled(uri.getPath())){
						BaseLog.print("安装包签名与当前应用不一致！！！！！！！！！！！！！！");
						UPhandler.sendEmptyMessage(MSG_DOWNLOAD_FAILD);
						break;
					}
					// A recent enough market app installs through a broadcast carrying the file
					// path; its result comes back through the receiver registered right after.
					if(isMarketOK()){
						String apkpath=uri.getPath();
						Intent intent = new Intent("com.gionee.aora.market.action.INSTALLAPK");
						intent.putExtra("apkpath", apkpath);
						context.sendBroadcast(intent);
						regAutoReceiver();
					}else {
						startDefInstall();
					}
					break;
				case MSG_DOWNLOAD_FAILD:
					BaseLog.print("弹出下载完成通知!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
					Intent intent = new Intent();
					// The failure notification is built with an empty Intent, so tapping it only
					// dismisses the message.
					PendingIntent pi = PendingIntent.getActivity(context, 0,intent, 0);
					Notification notification = new Notification();
					notification.icon = uploadIcon; // 更换的图标
					notification.tickerText ="下载失败";
					notification.setLatestEventInfo(context, "下载失败", "请检查网络或稍后再试", pi);
					updateNotificationManager.notify(notifyID, notification);
					
					
					isChecking=false;
					VersionManagerInstance=null;
					break;
				case MSG_CHECKING:
					TryCloseDialog(); 
					if((isAutoUpdata==false))   //如果不是自动检查
					{
						if(isCanPopDialog())
						{
							BaseLog.print("弹出检查中的提示框!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
					        // Stopping this dialog, for example when the user cancels it, closes
					        // the pending request and ends the check.
					        checkingDialog=new ProgressDialog(context)
					        {
					        	protected void onStop() 
					        	{
					        		checkNet.close();
								    isChecking=false;
								    VersionManagerInstance=null;
					        		super.onStop();
					        	}
					        };
							checkingDialog.setMessage("正在查找新版本,请稍候...");
							checkingDialog.setCancelable(true);
							checkingDialog.show();
						}
					}
					break;
				case MSG_CHECK_FAIL:
					BaseLog.print("网络错误！！！！！！！！！！！！！！！！！！！！！！！！！！！！！！！！！！！！！");
					TryCloseDialog(); 
					if((isAutoUpdata==false))   //如果不是自动检查
					{			
						if(isCanPopDialog())
						{
							BaseLog.print("弹出网络错误的提示框!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
							AlertDialog.Builder builder = new AlertDialog.Builder(context);
							BaseLog.print("11111111111111111111111111111111111111111111111111111111");
							 builder.setTitle("查找更新失败!!!")
							  .setMessage("请检查网络或稍后再试")
							 .setPositiveButton("确定", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.dismiss();
									}});
							 checkFailAlert=builder.create();
							 checkFailAlert.show();
						}
					}
					isChecking=false;
					VersionManagerInstance=null;
					break;
				}
			};
		};
		
		/**
		 * Dismisses other dialogs first so only the update offer is visible; cancelling it or
		 * pressing the negative button ends the check, while the positive button starts the
		 * download.
		 */
		private void showDialog(final VersionInfo aVersionInfo,Context aContext) { // 弹出更新
			TryCloseDialog(); 
			AlertDialog.Builder builder = new AlertDialog.Builder(aContext);
			BaseLog.print("packageName为：：：：：：：：：：：：：：：：：：：："+pkgInfo.packageName);
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					isChecking=false;
					VersionManagerInstance=null;
					BaseLog.print("对话框关闭！！！！！！！！！！！！！！！！！！！！！！！！！！！！！！！！！！！！");
				}
			});
			String showMsg;
			if(NetConfig.getNetMode(context)=="WAP"){
				showMsg="提示: 您当前使用的是wap接入点,由于安装文件较大,为提高下载成功率,请切换到wifi或net接入点后再进行下载!"
						+ "\n"+ "更新内容:" + "\n"+ aVersionInfo.getiDesc();
			}else {
				showMsg="更新内容:" + "\n"+ aVersionInfo.getiDesc();
			}
			builder.setTitle("发现版本:v"+aVersionInfo.getiVersionName()) 
			.setMessage(showMsg)
			.setPositiveButton("立即下载", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
					startDownload(aVersionInfo.getiUrl());
				}
			}).setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
					isChecking=false;
					VersionManagerInstance=null;
				}
			});
			 updateAlert=builder.create();
		    updateAlert.show();	
		    // Cleared as soon as the dialog is shown, so a new check can begin while this offer is
		    // still open.
		    isChecking=false;
		}

		/**
		 * Dismisses whichever of the four dialogs are showing; exceptions are swallowed so that
		 * closing one that belongs to a finished Activity does not crash the handler.
		 */
		public void TryCloseDialog()
		{
			try{
				if(checkingDialog!=null&&checkingDialog.isShowing())
					checkingDialog.dismiss();
				if(checkFailAlert!=null&&checkFailAlert.isShowing())
					checkFailAlert.dismiss();
				if(noUpdateAlert!=null&&noUpdateAlert.isShowing())
					noUpdateAlert.dismiss();
				if(updateAlert!=null&&updateAlert.isShowing())
					updateAlert.dismiss();
			}catch(Exception e){
			}
		}
		
		public final void checkForUpdata(Context aActivity)
		{
			checkForUpdata(this.pkgInfo,aActivity);
		}
		/**
		 * Returns at once if a check is running; otherwise builds a query such as
		 * "vc=12&pkg=com.x&auto=false" for a manual check, and runs the request off the main
		 * thread.
		 */
		public final void checkForUpdata(final PackageInfo aPackageInfo, final Context aActivity)
		{			
			setPkgInfo(aPackageInfo);
			if(isChecking == false)
			{
				isChecking=true;
				URL=ServicURL+"versionmanage/GetVersionUpdate?";
				String queryString="vc="+pkgInfo.versionCode+"&pkg="+PackageName+"&auto="+((isManual==true)?"false":"true");
				URL+=queryString;
				// The file name starts as the package name and gets the version name and ".apk"
				// added once an update is found.
				SaveFileName=aPackageInfo.packageName;
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						AbsDataCollectFormat DataCollect=new AbsDataCollectFormat(context, "19")
						{
							@Override
							protected void doSetupDataCollectKey(
									Map<String, String> values) {
								values.put(keyOp, "1");
								values.put(id, aPackageInfo.packageName);
								values.put(cpv, aPackageInfo.versionName);							
							}
						};		
						BaseDataCollect_Get bd=new BaseDataCollect_Get(context);
						
						bd.setCollectData(DataCollect);
						// Two retries and a 20-second timeout; the reply body is collected in
						// memory because it is a small JSON object.
						checkNet=new HttpNet(aActivity);
						checkNet.setMethod("get");
						checkNet.setKeyWord(null);
						checkNet.setRetryTime(2);
						checkNet.setTimeOut(20*1000);
				    	checkNet.setDataCollect(bd);
				    	
						final ByteArrayOutputStream baos=new ByteArrayOutputStream();
						checkNet.setOutputBuffer(baos);
				    	checkNet.setURL(URL);
						checkNet.addListenser(new INetListenser() {		
							@Override
							public void downloading(long havedown, long needdown,byte[] b, int dataSize) {
							}
							@Override
							public void ConnectStart(long needdown) {
							}	
							@Override
							public void ConnectFinish(INet net) {
								// The buffer is read before it is closed; closing a
								// ByteArrayOutputStream has no effect on data already written.
								byte[] msg=baos.toByteArray();
								String jsonInfo="";
								try {
									baos.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
								vinfo=new VersionInfo();  //版本信息

								try {
									jsonInfo=new String(msg,"utf-8");
									BaseLog.print("下载的数据为：：：：：：：：：：：：：：：：；；"+jsonInfo);
									// A reply that is not JSON, or that lacks any of the four
									// keys, throws JSONException and is handled as "no update"
									// instead of as an error.
									JSONObject aJSONObjectInfo=new JSONObject(jsonInfo);
									vinfo.setiDesc(aJSONObjectInfo.getString("desc"));
									vinfo.setiVersionCode(Integer.valueOf(aJSONObjectInfo.getString("vc")));
									vinfo.setiVersionName(aJSONObjectInfo.getString("vn"));
									vinfo.setiUrl(aJSONObjectInfo.getString("url"));
									
									if(!compareVersion(aPackageInfo,vinfo))
									{
										BaseLog.print("版本不同，需要更新！！！！！！！！！！！！！！！！！！！！！！");
										// Gives names such as package "com.x" plus version "2.1"
										// giving "com.x2.1.apk".
										SaveFileName+=vinfo.getiVersionName();
										SaveFileName+=".apk";
										Message message=UPhandler.obtainMessage();
										message.what=MSG_UPDATAINFO;
										UPhandler.sendMessage(message);
									}else{
										UPhandler.sendEmptyMessage(MSG_UPDATA_NODEED);
									}
				                     return;									
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								} catch (JSONException e) {
									// 未解析到更新消息。
									BaseLog.print("无需更新！！！！！！！！！！！！！！！！！！！！！！！！");
									Message message=UPhandler.obtainMessage();
									message.what=MSG_UPDATA_NODEED;
									UPhandler.sendMessage(message);
								}																								
							}
							@Override
							public void ConnectFaild(long havedown, int error) {
								BaseLog.print("检查更新时网络错误！！！！！！！！！！！！！");
								Message message=UPhandler.obtainMessage();
								message.what=MSG_CHECK_FAIL;
								UPhandler.sendMessage(message);
							}
							public void uploading(long havesend, long needsend) {
							}
						});	
						// MSG_CHECKING is posted before start so the progress dialog appears while
						// the request runs.
						Message message=UPhandler.obtainMessage();
						message.what=MSG_CHECKING;
						UPhandler.sendMessage(message);
						checkNet.start();
					}				
				}).start();	
			}

		}
		HttpNet downloadNet=null;
		HttpNet checkNet=null;
		/**
		 * Shows a 0% notification, then starts one download thread; updateDownLoadThread is static
		 * and is reset to null on every ending path, so a second call during a download starts
		 * nothing new.
		 */
		private int startDownload(String aUrl) {
			
			downProcess = 0;
			updateNotificationManager = (NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
			updateNotification = new Notification(); // 实例化通知栏
			updateIntent = new Intent(context,VersionManager.class);
			updatePendingIntent=PendingIntent.getActivity(context, 0,updateIntent, 0);
			updateNotification.icon = VersionManager.uploadIcon; // 更换的图标
			updateNotification.tickerText ="开始下载";
			updateNotification.setLatestEventInfo(context, appName,"0%", updatePendingIntent);
			updateNotificationManager.notify(notifyID, updateNotification); // 发出通知

			if(updateDownLoadThread == null){
				updateDownLoadThread = new Thread(new Runnable(){
					public void run(){
						try
						{
							updateDir = new File(Environment.getExternalStorageDirectory()+ File.separator + "updataTemp");  //获得sd卡目录
								// Under 10,000,000 free bytes on external storage the file goes to
								// private storage instead; e.g. 8,000,000 free bytes selects the
								// private file.
								if(getRemaindSpace()<10*1000*1000){
									isSdUseable=false;
									// World-readable mode lets the installer, which runs as
									// another app, open the private file.
									fos = context.openFileOutput(SaveFileName, context.MODE_WORLD_READABLE);
								}else {
									isSdUseable=true;
									updateFile = new File(updateDir.getAbsolutePath()+ File.separator + SaveFileName);

									if(!updateDir.exists()) // 如果文件夹和文件不存在则新建文件
									{
										updateDir.mkdirs();
									}
									// The FileOutputStream that follows truncates an existing
									// file, so an older partial download is overwritten.
									if(!updateFile.exists()){
										updateFile.createNewFile();
									}
									fos = new FileOutputStream(updateFile);
								}
								
							   } catch (IOException e) {
								             
								e.printStackTrace();
								updateDownLoadThread=null;
								UPhandler.sendEmptyMessage(MSG_DOWNLOAD_FAILD); //下载失败委托给UILoop
								return;
							}
						AbsDataCollectFormat DataCollect=new AbsDataCollectFormat(context, "19")
						{
							@Override
							protected void doSetupDataCollectKey(
									Map<String, String> values) {
								values.put(keyOp, "2");
								values.put(id, pkgInfo.packageName);
								values.put(cpv, pkgInfo.versionName);
							}
						};		
						downloadNet=new HttpNet(context);
						downloadNet.setMethod("get");
						downloadNet.setKeyWord(null);
						// Three retries and a 45-second timeout, more than the check uses, since a
						// package is much larger than the JSON reply.
						downloadNet.setRetryTime(3);
						downloadNet.setTimeOut(45*1000);
				    	downloadNet.setOutputBuffer(fos);
				    	downloadNet.setURL(aUrl);
						downloadNet.addListenser(new INetListenser() {
							@Override
							public void uploading(long havesend, long needsend) {
								
							}
							@Override
							public void downloading(long havedown, long needdown,byte[] data, int dataSize) {
				                fileData = data;
								VersionManager.this.havedown=havedown;
								VersionManager.this.needdown=needdown;
							   // Integer percentage; e.g. 2,500,000 of 10,000,000 bytes gives 25,
							   // and the notification is updated only when this value rises, which
							   // caps the updates at about one per percent.
							   int temp = (int) (100 * havedown / needdown);   
				                if (temp > downProcess) {   
				                	downProcess= temp;   
				                	updateNotification.setLatestEventInfo(context,appName+":正在下载", 
				                    		(100*havedown/needdown)+"%", updatePendingIntent);
				                    updateNotificationManager.notify(notifyID, updateNotification);   
				                }  
							}
							
							@Override
							public void ConnectStart(long needdown) {
								
							}
							
							@Override
							public void ConnectFinish(INet net) {
								String resultcode="";
								String aString;
								try {
									// The last chunk is read as JSON in case the server sent an
									// error object; a chunk of package bytes fails to parse, so
									// resultcode stays empty and the length check decides.
									aString = new String(fileData,"utf-8");
		                			BaseLog.print("下载的数据为：：：：：：：：：：：：：：：：；；"+aString);
									JSONObject aJSONObjectInfo=new JSONObject(aString);
									if(aJSONObjectInfo!=null){	
										resultcode=aJSONObjectInfo.getString("resultcode");
									}
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								} catch (JSONException e) {
									BaseLog.print("json！！！！！！！！！！！！！！！！！！！！！！！！");;
								}
								// A resultcode of "2" in the body marks the download as failed
								// even if bytes arrived.
								if(resultcode.equals("2")){
									updateDownLoadThread=null;
									UPhandler.sendEmptyMessage(MSG_DOWNLOAD_FAILD); //下载失败委托给UILoop	
									return;
								}
			                	Log.v("test", "needdown:::::::::::::::::::::"+needdown);
			                	Log.v("test", "havedown:::::::::::::::::::::"+havedown);
								// Success needs the received byte count to equal the announced
								// length; a short transfer is reported as a failure.
								if(needdown==havedown){
									updateDownLoadThread=null;
									UPhandler.sendEmptyMessage(MSG_DOWNLOAD_FINISH);  //下载完成委托给UILoop
									return;
								}else{
									BaseLog.print("长度不等，报错！！！！！！！！！！！！！！！！！！！！！");
									updateDownLoadThread=null;
									UPhandler.sendEmptyMessage(MSG_DOWNLOAD_FAILD); //下载失败委托给UILoop
									return;
								}
							}	   
							@Override
							public void ConnectFaild(long havedown, int error) {
								try {
									fos.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
								updateDownLoadThread=null;
								UPhandler.sendEmptyMessage(MSG_DOWNLOAD_FAILD); //下载失败委托给UILoop
							}
						});	
						downloadNet.start();
					}
				});
					updateDownLoadThread.start();
			}
			return notifyID;
		}
		//下载的安装包须与已安装的本应用包名及签名一致
		private boolean isSignedAsInstalled(String apkPath){
			PackageManager pm=context.getPackageManager();
			PackageInfo archiveInfo=pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
			if(archiveInfo==null||archiveInfo.signatures==null||archiveInfo.signatures.length==0
					||!pkgInfo.packageName.equals(archiveInfo.packageName)){
				return false;
			}
			PackageInfo installedInfo;
			try {
				installedInfo=pm.getPackageInfo(pkgInfo.packageName, PackageManager.GET_SIGNATURES);
			} catch (NameNotFoundException e) {
				e.printStackTrace();
				return false;
			}
			if(installedInfo==null||installedInfo.signatures==null||installedInfo.signatures.length==0){
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(archiveInfo.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installedInfo.signatures)));
		}
		/**
		 * Keeps four blocks in reserve; e.g. 4096-byte blocks with 1000 available gives 996 × 4096
		 * = 4,079,616 bytes.
		 */
		private long getRemaindSpace(){
			File path = new File(Environment.getExternalStorageDirectory().getPath());
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks() - 4;
			return blockSize * availableBlocks;
		}
		/**
		 * Static, so the one-download rule holds across the instances that getInstance recreates.
		 */
		private static Thread updateDownLoadThread=null;
		
		public PackageInfo getPkgInfo() {
			return pkgInfo;
		}
		public void setAppName(String appName) {
			this.appName = appName;
		}
		public void setPackageName(String packageName) {
			PackageName = packageName;
		}
		/*****************************************************/
		 public static void setAutoUpdata(boolean isAutoUpdata) {
			VersionManager.isAutoUpdata = isAutoUpdata;
		}
		 @SuppressWarnings("unchecked")
		public void setisFinishWhenSetAPN(boolean isFinishWhenSetAPN) {
			this.isFinishWhenSetAPN = isFinishWhenSetAPN;
		}
		/**
		 * Both conditions are needed: another app in front means the dialog would be hidden, and a
		 * finishing Activity cannot host a dialog.
		 */
		private boolean isCanPopDialog()
		{ 	
			BaseLog.print("判断是否适合弹窗！！！！！！！！！！！！！！！！！！！！！！！！！！！！！！");
				if(!isActivityAtTop())
				{ 
					BaseLog.print("不适合弹出窗口！！！！！！！！！！！！！！");
					return false;
				}
				else
				{
					if(!context.isFinishing())
					{
						BaseLog.print("适合弹出窗口！！！！！！！！！！！！！！");
					return true;
					}
					else
					{
						BaseLog.print("不适合弹出窗口！！！！！！！！！！！！！！");
						return false;
					}
				}
		}
		private boolean isActivityAtTop() { 
			BaseLog.print("判断是否前端");
		        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		        // Only the first task is examined; an empty or null list is treated as this app
		        // being in front.
		        List<RunningTaskInfo> info = am.getRunningTasks(2);  
		        if (info == null||info.isEmpty()) 
		        	return true;
		        ComponentName cn = info.get(0).topActivity;  
		        String name = context.getPackageName();
		        BaseLog.print("最前端进程是：：：：：：：：：：：：：：："+cn.getPackageName());
		        BaseLog.print("当前进程是：：：：：：：：：：：：：：："+name);
		        if(cn.getPackageName().equals(name))  
		        	return true;  
		        else  
		        	return false;  
			}  
		 /**
		  * Unregisters the shared receiver once an install outcome has been handled.
		  */
		 private void unRegReceiver(){
		    	context.unregisterReceiver(receiver);
		    }
		    private void regReceiver(){
				
				// The "package" data scheme is required for these actions, since the system sends
				// them with a package: URI.
				IntentFilter intentFilter=new IntentFilter();
				intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED); //安装包
				intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED); //替换到APK
				intentFilter.addDataScheme("package");
				context.registerReceiver(receiver, intentFilter);
			}
		    
		    //市场应用已安装且版本不低于3560时由其代为安装
		    private boolean isMarketOK(){
		    	PackageInfo packageInfo;
		    	try {
		    		packageInfo=context.getPackageManager().getPackageInfo("com.gionee.aora.market", PackageManager.GET_ACTIVITIES);
		    	} catch (NameNotFoundException e) {
		    		e.printStackTrace();
		    		return false;
		    	}
		    	if(packageInfo==null||packageInfo.versionCode<3560){
		    		return false;
		    	}
				return true;
			}
		    /**
		     * Only the install report action is registered, with no data scheme, because that
		     * broadcast carries no package URI.
		     */
		    private void regAutoReceiver(){
		    	IntentFilter intentFilter=new IntentFilter();
		    	intentFilter.addAction("com.gionee.aora.market.action.INSTALLREPORT"); //安装结果
		    	context.registerReceiver(receiver, intentFilter);
		    }
		    /**
		     * Posts a completion notification whose tap reopens the installer, resets the check
		     * state, listens for this package being installed, and then launches the installer at
		     * once.
		     */
		    private void startDefInstall() {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(uri, "application/vnd.android.package-archive");
				updatePendingIntent=PendingIntent.getActivity(context, 0,intent, 0);
				Notification notification = new Notification();
				notification.icon = VersionManager.uploadIcon; // 更换的图标
				notification.tickerText ="下载完成";
				notification.setLatestEventInfo(context, appName,"下载完成,请点击安装", updatePendingIntent);
				updateNotificationManager.notify(notifyID, notification); // 发出通知
				isChecking=false;
				VersionManagerInstance=null;
				regReceiver();
				context.startActivity(intent);	
			}



}
