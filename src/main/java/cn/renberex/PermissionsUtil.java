/*
 * Checks runtime permissions for one activity, requests the missing ones, and reacts to denials
 * with dialogs. Every public request stores its code in requestId, and onRequestPermissionsResult,
 * which the owning activity must forward to, ignores results with any other code. A denied
 * permission gets a message chosen by its name. If the system still allows asking, a dialog
 * re-requests it; otherwise a dialog sends the user to the app's settings page.
 */
package cn.renberex;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class PermissionsUtil
{

  /**
   * Code of the latest request; set by each public request method and reused by the private
   * overload and the re-request dialog.
   */
  private int requestId;
  private Activity context;
  private List<String> permissionList;

  public PermissionsUtil(Activity context)
  {
    this.context = context;
    permissionList = new ArrayList();
  }

  /**
   * Requests only the given permissions that are not yet granted, under requestId. Example: with
   * (111, RECORD_AUDIO) and audio not granted, permissionList becomes [RECORD_AUDIO] and one
   * request with code 111 goes out; if audio is already granted nothing is requested, though
   * requestId still becomes 111.
   */
  public void shouldShowPermissionRationale(int requestId, String... permission)
  {
    this.requestId = requestId;
    // Cleared so permissions from an earlier call are not requested again.
    permissionList.clear();
    //对需要检测的权限进行检测，将无权限的权限加到permissionList
    for (int i = 0; i < permission.length; i++)
    {
      // Only permissions that are not granted yet go into permissionList.
      boolean isDenied = ContextCompat.checkSelfPermission(context, permission[i]) != PackageManager.PERMISSION_GRANTED;
      if (isDenied)
      {
        permissionList.add(permission[i]);
      }
    }

    if (permissionList != null && !permissionList.isEmpty())
    {
      //本地已经拒绝的权限
      String[] permissions2Request = permissionList.toArray(new String[permissionList.size()]);
      //开始申请本地未允许的权限
      requestPermissions(context, permissions2Request);
    }
  }

  public boolean hasPermission(String permission)
  {
    return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
  }

  /**
   * 申请权限
   *
   * @param activity           用来回调的activity
   * @param permissions        需要申请的权限
   */
  private void requestPermissions(Activity activity, String... permissions)
  {
    // Uses whatever requestId is stored, so the result reaches onRequestPermissionsResult under
    // the current code.
    ActivityCompat.requestPermissions(activity, permissions, requestId);
  }

  /**
   * 申请权限
   *
   * @param activity           用来回调的activity
   * @param permissions        需要申请的权限
   * @param requestId          申请码
   */
  public void requestPermissions(Activity activity, String[] permissions, int requestId)
  {
    this.requestId = requestId;
    ActivityCompat.requestPermissions(activity, permissions, requestId);
  }

  /**
   * 回调请求结果，通过permissions[]和grantResults[]这两个数组记录权限申请结果，
   * 若同时申请多个权限，则可以通过循环依次对每个权限的申请结果进行处理
   */
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    if (requestCode == requestId)
    {
      // Indexes permissions with the same i, relying on the framework returning arrays of equal
      // length.
      for (int i = 0; i < grantResults.length; i++)
      {
        String permission = permissions[i];
        Log.i("Unity", permission + ", is grant " + grantResults[i] + ", request id: " + requestCode);

        // 拒绝某个权限，提示用户
        if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
        {

          // Default message for permissions not matched by the switch; storage, phone-state and
          // audio permissions each get their own text.
          String str = "\u6211\u4eec\u9700\u8981\u8be5\u6743\u9650\u6765\u4fdd\u8bc1\u60a8\u6b63\u5e38\u7684\u6e38\u620f\u4f53\u9a8c\uff0c\u8bf7\u901a\u8fc7\u7533\u8bf7";
          switch(permission)
          {
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
            case Manifest.permission.READ_EXTERNAL_STORAGE:
                  str = "\u6211\u4eec\u9700\u8981\u3010\u5b58\u50a8\u6743\u9650\u3011\u6765\u8bb0\u5f55\u6e38\u620f\u6570\u636e";  
                  break;
            case Manifest.permission.READ_PHONE_STATE:
                  str = "\u6211\u4eec\u9700\u8981\u3010\u7535\u8bdd\u6743\u9650\u3011\u6765\u533a\u5206\u60a8\u4e0e\u4ed6\u4eba\u7684\u8bbe\u5907\uff0c\u4e0d\u4f1a\u7528\u6765\u62e8\u6253\u7535\u8bdd\u7b49";
                  break;
            case Manifest.permission.RECORD_AUDIO:
                  str = "\u6211\u4eec\u9700\u8981\u3010\u9ea6\u514b\u98ce\u6743\u9650\u3011\u6765\u8ba9\u60a8\u4e0e\u6e38\u620f\u4e2d\u7684\u670b\u53cb\u53ef\u4ee5\u6109\u5feb\u7684\u8bed\u97f3\u901a\u8bdd";
                  break;
          }

          // True while the system still lets the app explain and ask again; the dialog's button
          // then repeats the request for this one permission alone.
          if (ActivityCompat.shouldShowRequestPermissionRationale(context, permissions[i]))
          {
            Toast.makeText(context, "权限被禁止", Toast.LENGTH_LONG).show();
            showMessageOKCancel(context, str, "好的", new DialogInterface.OnClickListener()
            {
              @Override
              public void onClick(DialogInterface dialog, int which)
              {
                requestPermissions(context, permission);
              }
            });
          }
          else
          {
            // Shows this text as a toast, then a dialog with the chosen message appended and a
            // button leading to settings.
            Toast.makeText(context, "\u6743\u9650\u88ab\u7981\u6b62\uff0c\u4e14\u4e0d\u518d\u63d0\u793a\u3002", Toast.LENGTH_LONG).show();
            openSettingActivity(context, "\u6743\u9650\u88ab\u7981\u6b62\uff0c\u4e14\u4e0d\u518d\u63d0\u793a\u3002" + str + "\uff0c\u8bf7\u5230\u8bbe\u7f6e\u4e2d\u5f00\u542f\u6743\u9650");
          }
        }
      }
    }
  }

  // Show a message dialog with a single positive button
  private static void showMessageOKCancel(Activity context, String message, String btnText, DialogInterface.OnClickListener onClickListener)
  {
    new AlertDialog.Builder(context)
            .setMessage(message)
            .setPositiveButton(btnText, onClickListener)
            .create()
            .show();
  }

  // 引导到设置界面
  private static void openSettingActivity(final Activity activity, String message)
  {
    showMessageOKCancel(activity, message, "设置", new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
        //跳转到应用设置界面
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Log.d("ContentValues", "getPackageName(): " + activity.getPackageName());
        // A package URI for this app makes the details-settings intent open this app's own page,
        // where permissions can be switched on.
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
      }
    });
  }
}
