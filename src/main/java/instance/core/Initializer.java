package instance.core;

import instance.core.spi.internal.ServiceBootstrap;

/**
 * Loading this class loads ServiceBootstrap first, through the static read below.
 */
public abstract class Initializer {
    static {
        // reading the field makes sure the bootstrap class is loaded
        Object bootstrap = ServiceBootstrap.INSTANCE;
    }

    public interface FinishListener {
        void onFinish();
    }
}
