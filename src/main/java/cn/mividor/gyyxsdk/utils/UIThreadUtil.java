/*
 * Runs UI work on the main thread for callers on any thread. onMain runs a task directly when
 * already on the main looper, and otherwise posts it through a shared Handler. A single static
 * ProgressDialog is the loading indicator, and showWaitDialog and hideDialog match it against the
 * calling context, so one screen does not close another screen's dialog. showWaitDialog and
 * showNotificationDialog only use an Activity that is not finishing, and the notification falls
 * back to a toast otherwise.
 */
package cn.mividor.gyyxsdk.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import cn.mividor.gyyxsdk.GyyxListener;

/**
 * 界面操作：任何线程都可调用，操作在主线程执行
 */
public class UIThreadUtil {
    /**
     * Bound to the main looper when the class loads, so every posted task runs on the UI thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Read and written only inside main-thread runnables, so these accesses never run at the same
     * time.
     */
    private static ProgressDialog waitDialog;

    private static void onMain(Runnable runnable) {
        // On the main thread the task runs inline and keeps its place in the caller's sequence;
        // from other threads it runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN.post(runnable);
        }
    }

    private static boolean canShowDialog(Context context) {
        // A dialog needs a live activity window; an application context or a finishing activity
        // cannot host one.
        return context instanceof Activity && !((Activity) context).isFinishing();
    }

    /** 每个界面只有一个 loading 框，由该界面的请求显示和关闭 */
    private static boolean isShowingFor(Context context) {
        // True only when the shared dialog is visible and its owner activity is this same context.
        return waitDialog != null && waitDialog.isShowing() && waitDialog.getOwnerActivity() == context;
    }

    /**
     * 网络请求的 loading 框
     */
    public static void showWaitDialog(final Context context) {
        onMain(new Runnable() {
            @Override
            public void run() {
                if (!canShowDialog(context)) {
                    return;
                }
                // Repeated requests from the same screen reuse the visible dialog instead of
                // stacking new ones.
                if (isShowingFor(context)) {
                    return;
                }
                waitDialog = new ProgressDialog(context);
                waitDialog.setMessage("加载中...");
                // Not cancelable, so the back key cannot close it.
                waitDialog.setCancelable(false);
                waitDialog.show();
            }
        });
    }

    public static void hideDialog(Context context) {
        onMain(new Runnable() {
            @Override
            public void run() {
                // Only a dialog owned by this context is dismissed; a call from another screen
                // leaves it showing.
                if (isShowingFor(context)) {
                    waitDialog.dismiss();
                    // Cleared so that isShowingFor stays false until the next show.
                    waitDialog = null;
                }
            }
        });
    }

    public static void showToast(final Context context, final String msg) {
        onMain(new Runnable() {
            @Override
            public void run() {
                // A null or empty message shows nothing.
                if (!TextUtils.isEmpty(msg)) {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 提示框，只有确定按钮；context 不是 Activity 时改为 toast
     */
    public static void showNotificationDialog(final Context context, final String msg) {
        onMain(new Runnable() {
            @Override
            public void run() {
                if (!canShowDialog(context)) {
                    // Already on the main thread here, so showToast runs its toast inline.
                    showToast(context, msg);
                    return;
                }
                // The positive button has no listener, so pressing it only dismisses the dialog.
                new AlertDialog.Builder(context)
                        .setTitle("提示")
                        .setMessage(msg)
                        .setPositiveButton("确定", null)
                        .show();
            }
        });
    }

    /**
     * 在主线程执行（总是投递，调用方随后返回）
     */
    public static void runRunable(Context context, Runnable runnable) {
        // Unlike onMain, this always posts, even on the main thread, so the runnable runs after
        // the current task returns. The context argument is not used.
        MAIN.post(runnable);
    }

    /**
     * 退出游戏确认框：退出 → onComplete(null)，取消 → onCancel()
     */
    public static void showExitDialog(final Context context, final GyyxListener listener) {
        onMain(new Runnable() {
            @Override
            public void run() {
                // Not cancelable, so back or an outside touch cannot close it without one of the
                // two callbacks running.
                new AlertDialog.Builder(context)
                        .setTitle("退出游戏")
                        .setMessage("确定要退出游戏吗？")
                        .setCancelable(false)
                        .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Exit reports completion with a null result.
                                listener.onComplete(null);
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                listener.onCancel();
                            }
                        })
                        .show();
            }
        });
    }
}
