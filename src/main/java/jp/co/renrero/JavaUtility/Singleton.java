/*
 * Holds one shared Singleton instance, created at class load, whose public variable field callers
 * read and write directly.
 */
package jp.co.renrero.JavaUtility;

import android.util.Log;

public class Singleton<T> {
    // インスタンス
    private static Singleton<?> Instance = new Singleton<Object>();

    // 公開変数
    public T variable;

    // コンストラクタ
    protected Singleton()
    {
        Log.d("Singleton", ">Create SingletonObject.");
    }
    public static Singleton<?> getInstance(){
        return Instance;
    }
}
