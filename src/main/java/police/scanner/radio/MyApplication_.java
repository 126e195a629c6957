/*
 * Subclass of MyApplication that keeps the running instance in a static field, which getInstance
 * returns and which is null until onCreate runs.
 */
package police.scanner.radio;

public final class MyApplication_ extends MyApplication {

    private static MyApplication instance_;

    public static MyApplication getInstance() {
        return instance_;
    }

    @Override
    public void onCreate() {
        // Set first, so code running inside MyApplication.onCreate can already reach it.
        instance_ = this;
        super.onCreate();
    }
}
