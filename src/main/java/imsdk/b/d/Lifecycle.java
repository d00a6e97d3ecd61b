package imsdk.b.d;

/**
 * 组件的生命周期
 */
public interface Lifecycle
{
    /**
     * 组件的启动操作
     */
    public void start();

    /**
     * 组件的终止操作
     */
    public void stop();

    /**
     * 组件的注销操作
     */
    public void release();
}
