package com.dormevio.zhiyue.android.utils.bitmap;

/**
 * 应用自己的后台任务（本地读写用）
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
