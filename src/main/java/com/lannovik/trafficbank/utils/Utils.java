/*
 * Static helpers for the Android client: they hold the signed-in user in one shared static field
 * and build JSON request envelopes whose header token is an uppercase MD5 of user id, access key
 * and timestamp. They also start screens through intents, convert traffic amounts and labels by
 * bill type, and handle files, cached images and installed apps. The user must be stored through
 * resetUserInfo or setUserInfo before getRequestStr(true, ...), or the token and userid come from
 * the UserInfo created when the class loads. The thread pool and the first-entry flag are shared
 * static state too; resetAppState restores the flag.
 */
package com.lannovik.trafficbank.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiscCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.lannovik.trafficbank.R;
import com.lannovik.trafficbank.activity.BindUserActivity;
import com.lannovik.trafficbank.activity.BuyTrafficActivity;
import com.lannovik.trafficbank.activity.DetailWebviewActivity;
import com.lannovik.trafficbank.activity.LoginActivity;
import com.lannovik.trafficbank.activity.ProductDetailActivity;
import com.lannovik.trafficbank.bean.Product;
import com.lannovik.trafficbank.bean.UserInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    /**
     * Process-wide current user, read by the token builders, getRequestStr and goProductPage; it
     * is replaced as a whole by setUserInfo, and resetUserInfo goes through setUserInfo.
     */
    private static UserInfo mUserInfo = new UserInfo();

    /**
     * app首次启动标识
     */
    public static boolean isFirstEnterPage = true;
    /**
     * Because the LinkedBlockingQueue is unbounded, this ThreadPoolExecutor never grows past its
     * 15 core threads: extra tasks wait in the queue, so the maximum of 200 and the 10-second
     * keep-alive have no effect.
     */
    public static Executor exec = new ThreadPoolExecutor(15, 200, 10,
            TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    /**
     * Accepts exactly 11 digits: a 1, then 3, 5 or 8, then nine more digits; "13812345678" passes
     * and "17012345678" fails on the second digit.
     */
    public static boolean isMobileNO(String mobiles) {
        /*
        * 第一位必定为1，第二位必定为3或5或8，其他位置的可以为0-9
        */
        String telRegex = "[1][358]\\d{9}";//"[1]"代表第1位为数字1，"[358]"代表第二位可以为3、5、8中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。

        // Null or empty input returns false before matches is called, so a null never reaches
        // String.matches.
        if (TextUtils.isEmpty(mobiles)) return false;
        else return mobiles.matches(telRegex);
    }

    /**
     * Builds {"msgHeader":{version,token,userid,timestamp},"msgBody":...} and returns it as a
     * string.
     */
    public static String getRequestStr(boolean isLogin, JSONObject msgBody) {
        JSONObject request = new JSONObject();
        JSONObject msgHeaderObj = new JSONObject();
        try {
            msgHeaderObj.put("version", "V0.1");
            // One timestamp is taken and used both to sign the token and as the header's
            // timestamp, so the two always agree.
            String timeStamp = getTimeStamp();
            if (isLogin) {

                msgHeaderObj.put("token", Utils.getUpperToken(timeStamp));
                msgHeaderObj.put("userid", Utils.getUserInfo().getUserId());
            } else {
                // Requests without login send an empty token and userid 0.
                msgHeaderObj.put("token", "");
                msgHeaderObj.put("userid", 0);
            }
            msgHeaderObj.put("timestamp", timeStamp);

            request.put("msgHeader", msgHeaderObj);

            // A null body is sent as an empty string instead of being left out.
            if (msgBody == null)
                request.put("msgBody", "");
            else
                request.put("msgBody", msgBody);
        } catch (JSONException e) {
            // A JSON error is only logged, and the request built so far is still returned.
            e.printStackTrace();
        }

        return request.toString();
    }

    public static String getTimeStamp() {
        // A new formatter is made on each call, so no formatter state is shared between threads.
        // "SS" prints milliseconds with at least two digits (7 becomes "07", 250 stays "250"), so
        // the result is 16 or 17 characters long.
        SimpleDateFormat ft = new SimpleDateFormat("yyyyMMddHHmmssSS");
        String time = ft.format(new Date());
        return time;
    }

    public static UserInfo getUserInfo() {
        return mUserInfo;
    }

    public static void setUserInfo(UserInfo userInfo) {
        mUserInfo = userInfo;
    }

    /**
     * Fields this method does not set, such as the product users, keep the defaults of a new
     * UserInfo. The context is used only when saveToSP is true; the values are then stored under
     * the keys account, userid, accesskey and headpicurl.
     */
    public static void resetUserInfo(Context context, String account, long userId, String accessKey, String iconUrl, boolean saveToSP) {

        UserInfo userInfo = new UserInfo();
        userInfo.setAccount(account);
        userInfo.setAccesskey(accessKey);
        userInfo.setUserId(userId);
        userInfo.setIconUrl(iconUrl);
        Utils.setUserInfo(userInfo);

        if (saveToSP) {
            PreferencesUtil.putString(context.getApplicationContext(), "account", account);
            PreferencesUtil.putLong(context.getApplicationContext(), "userid", userId);
            PreferencesUtil.putString(context.getApplicationContext(), "accesskey", accessKey);
            PreferencesUtil.putString(context.getApplicationContext(), "headpicurl", iconUrl);

        }
    }

    private static String getToken(String timeStamp) {
        LogUtil.d("getToken");
        // The input is the plain concatenation userId + accessKey + timestamp; user 42 with key
        // "k" and timestamp "T" hashes "42kT". The digest is returned without changing its case.
        return EncryptUtil.encryptMD5(getUserInfo().getUserId() + getUserInfo().getAccesskey() + timeStamp);
    }

    public static String getUpperToken(String timeStamp) {
        LogUtil.d("getToken");
        // Same input as getToken, but the digest is upper-cased, and this is the form
        // getRequestStr puts in the header.
        String originMd5 = EncryptUtil.encryptMD5(getUserInfo().getUserId() + getUserInfo().getAccesskey() + timeStamp);
        return originMd5.toUpperCase();
    }

    public static void goActivity(Context from, Class<?> to, boolean needfinish) {
        Intent intent = new Intent(from, to);
        from.startActivity(intent);
        // Only an Activity is finished; with any other context the new screen still starts and
        // nothing is finished.
        if (needfinish && from instanceof Activity) {
            ((Activity) from).finish();
        }
    }

    /**
     * 拼接图片（图标）全路径
     *
     * @param src 相对路径
     * @return 图片全路径
     */
    public static String getFullImgPath(String src) {
        // Null or empty input gives "" instead of the bare host; otherwise src is joined straight
        // onto the host with no separator added.
        if (TextUtils.isEmpty(src)) return "";
        else return "http://images.host.example" + src;
    }

    /**
     * 获取文本，非null
     *
     * @param text
     * @return
     */
    public static String getTextStr(String text) {
        if (TextUtils.isEmpty(text)) return "";
        else return text;
    }

    /**
     * 跳转对应产品页
     *
     * @param context
     * @param product
     */
    public static void goProductPage(Context context, Product product) {
        Intent intent;
        // Product type 2 needs at least one bound product user; with none, the user goes to the
        // bind screen and sees a toast. Every other type opens the detail screen. The product is
        // dereferenced here and must not be null.
        switch (product.getProducttype()) {
            case 2:
                if (Utils.getUserInfo().getProductUsers().isEmpty()) {
                    intent = new Intent(context, BindUserActivity.class);
                    LogUtil.d("goBind");
                    Toast.makeText(context, R.string.bind_card_first, Toast.LENGTH_SHORT).show();
                } else {
                    intent = new Intent(context, BuyTrafficActivity.class);
                }
                break;
            default:
                intent = new Intent(context, ProductDetailActivity.class);
                break;
        }
        // The product extra is attached on every branch, so the bind screen receives it as well.
        intent.putExtra("product", product);
        context.startActivity(intent);
    }

    /**
     * 获取UUID
     *
     * @return
     */
    public static String getUUId() {
        return UUID.randomUUID().toString();
    }

    /**
     * 国际标准时间转换为本地时间
     *
     * @param gmtTimestampWithOft 国际标准时间戳（从1970到现在）
     * @return 本地时间
     */
    public static String convertGMTtoLocal(long gmtTimestampWithOft) {
        String gmtStr = TimeUtil.getGMTTimeString(gmtTimestampWithOft);
        return TimeUtil.getLocalTimeString(gmtStr);
    }

    /**
     * 国际标准时间转换为本地日期
     *
     * @param gmtTimestampWithOft 国际标准时间戳（从1970到现在）
     * @return 本地日期
     */
    public static String convertGMTtoLocalDate(long gmtTimestampWithOft) {
        String gmtStr = TimeUtil.getGMTTimeString(gmtTimestampWithOft);
        return TimeUtil.getLocalDateString(gmtStr);
    }

    /**
     * 获取流量M字符串形式
     *
     * @param amount 流量字节,从服务端获取的B为单位的流量数除以1024*1024。
     * @return 流量MB
     */
    public static String getTrafficMB(long amount) {
        // Bytes are turned into MB and rounded half-up to one decimal: 1572864 gives "1.5" and
        // 1100000 (1.049 MB) gives "1.0". Double.toString always leaves at least one decimal, so 2
        // MB gives "2.0".
        double mb = amount / 1024.0 / 1024;
        // Going through Double.toString makes BigDecimal round the short decimal form of the
        // number, not its exact binary value.
        BigDecimal bigDecimal = new BigDecimal(Double.toString(mb));
        BigDecimal roundedMb = bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP);
        String mbString = Double.toString(roundedMb.doubleValue());
        return mbString;
    }

    /**
     * 获取磁盘缓存路径
     *
     * @param context
     * @return
     */
    public static String getDiskCacheDir(Context context) {
        String cachePath;
        // The external cache directory is used when storage is mounted and is created if it is
        // missing; otherwise the internal cache directory is used.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            cachePath = context.getExternalCacheDir().getPath();
            if (!TextUtils.isEmpty(cachePath)) {
                File file = new File(cachePath);
                if (!file.exists()) {
                    file.mkdirs();
                }
                cachePath = file.getAbsolutePath();
            }
        } else {
            cachePath = context.getCacheDir().getPath();
        }
        return cachePath;
    }

    /**
     * 跳转到产品详情外部页
     *
     * @param context
     * @param strUrl
     */
    public static void goDetailWeb(Context context, String strUrl, String title) {

        Intent intent = new Intent(context, DetailWebviewActivity.class);
        intent.putExtra("url", strUrl);
        // The title extra is added only when it is non-empty, so the receiving screen finds no key
        // otherwise.
        if (!TextUtils.isEmpty(title))
            intent.putExtra("web_title", title);
        context.startActivity(intent);

    }

    /**
     * 跳转到登录页
     *
     * @param context
     */
    public static void goLoginPage(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }


    public static boolean isAppInstalled(Context context, String packageName) {
        boolean installed = false;
        // Null or empty names return false without asking PackageManager; otherwise the result is
        // true only if getApplicationInfo does not throw NameNotFoundException.
        if ((packageName != null) && !"".equals(packageName)) {
            try {
                PackageManager pm = context.getPackageManager();
                pm.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
                installed = true;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return installed;
    }

    /**
     * 启动app
     *
     * @param context
     * @param package_name 包名
     */
    public static void startApp(Context context, String package_name) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(package_name);
        context.startActivity(intent);
    }

    /**
     * 保存bitmap到sdCard
     *
     * @param bm      bitmap
     * @param quality 输出质量0~100，0是最差质量，100是最佳质量
     * @return 图片绝对路径，失败则为null
     */
    public static String saveBitmapToSDCard(String filePath, Bitmap bm, int quality) {
        String absolutePath = null;
        // Returns null if storage is not mounted or if any step throws. The path is set only after
        // compress and flush both succeed, and the stream is closed in finally on every path. The
        // output is always JPEG, whatever extension filePath has.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            FileOutputStream out = null;
            try {
                File file = new File(filePath);
                if (!file.getParentFile().exists())
                    file.getParentFile().mkdirs();
                out = new FileOutputStream(file);
                bm.compress(Bitmap.CompressFormat.JPEG, quality, out);
                out.flush();
                absolutePath = file.getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return absolutePath;

    }


    /**
     * 获取uri对应的图片绝对路径
     *
     * @param context    当前活动上下文
     * @param contentUri uri
     * @return uri对应的图片绝对路径
     */
    public static String getAbsoluteImagePath(Context context, Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        // Returns null when the query gives no cursor, the DATA column is missing or the cursor
        // has no rows. Only the first row is read, and the cursor is closed before returning.
        Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor != null) {
            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            String imagePath = column_index >= 0 && cursor.moveToFirst() ? cursor.getString(column_index) : null;
            cursor.close();
            return imagePath;
        }else {
            return null;
        }
    }

    /**
     * Reads the arguments as key/value pairs: getParam("a","1","b","2") gives {a=1, b=2}. An odd
     * count returns null, no arguments return an empty map, and a repeated key keeps its last
     * value.
     */
    public static Map<String, String> getParam(String... paramsStr) {
        Map<String, String> map;
        if (paramsStr.length%2!=0) {
            map=null;
        }else {
            map=new HashMap<String, String>();
            for (int i=0;i<paramsStr.length;i++){
                // The i++ here, together with the loop's own i++, moves two slots per pass.
                String key=paramsStr[i++];
                String value=paramsStr[i];
                map.put(key,value);
            }
        }
        return map;
    }

    /**
     * 从缓存和磁盘移除图片
     * @param imgUri     图片Uri
     */
    public static void removeImgFromMemoryAndDisk(String imgUri){
        // Removes the URI from both the memory cache and the disc cache of ImageLoader, so the
        // next display loads it again; an empty URI is ignored.
        if(!TextUtils.isEmpty(imgUri)) {
            ImageLoader imageLoader = ImageLoader.getInstance();
            MemoryCacheUtils.removeFromCache(imgUri, imageLoader.getMemoryCache());
            DiscCacheUtils.removeFromCache(imgUri,ImageLoader.getInstance().getDiscCache());
        }
    }

    public static void resetAppState(){
        // Sets the flag back to its starting value, true.
        Utils.isFirstEnterPage=true;
    }

    /**
     * 获取卡流量（换算成单位分钟、MB、次）
     * @param billType 计费类型
     * @param amount 包含计费类型单位的流量
     * @return 分钟、M或次
     */
    public static long getCardTraffic(int billType,long amount){
        // Unknown bill types return -1.
        long traffic = -1;
        switch (billType) {
            case 0:
                // Integer division truncates: 119 gives 1 minute.
                traffic=amount/60;
                break;
            case 1:
                // Bytes become whole MB, truncated: 1572864 gives 1.
                traffic=amount/1024/1024;
                break;
            case 2:
                traffic=amount;
                break;
        }
        return traffic;
    }

    /**
     * 获取卡流量标签，例如不同计费类型的总流量、剩余流量等标签
     *
     * @param context 上下文
     * @param category 分类（总流量、已用流量、剩余流量）
     * @param billType 计费类型
     * @return 标签
     */
    public static String getCardTrafficLabel(Context context, int category, int billType) {
        // The label is a category prefix (1 total, 2 used, 3 left) followed by a unit chosen by
        // bill type. An unknown category leaves only the unit, an unknown bill type leaves only
        // the prefix, and if both are unknown the result is "".
        String label="";
        switch (category) {
            case 1:
                label = context.getString(R.string.total_traffic_label);
                break;
            case 2:
                label=context.getString(R.string.used_traffic_label);
                break;
            case 3:
                label=context.getString(R.string.left_traffic_label);
                break;
        }

        switch (billType) {
            case 0:
                label+=context.getString(R.string.bill_time_unit);
                break;
            case 1:
                label+=context.getString(R.string.bill_amount_unit);
                break;
            case 2:
                label+=context.getString(R.string.bill_times_unit);
                break;
        }

        return label;
    }
}
