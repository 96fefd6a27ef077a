/*
 * Plain holder pairing a service interface with its implementation class, plus singleton and eager
 * flags, all settable through public fields.
 */
package instance.core.spi;

public class ServiceDescriptor {

    public Class<?> serviceInterface;

    public Class<?> implementation;

    public boolean singleton;

    public boolean eager;

    public Class<?> getServiceInterface() {
        return serviceInterface;
    }

    public Class<?> getImplementation() {
        return implementation;
    }

    public boolean isEager() {
        return eager;
    }

    public boolean isSingleton() {
        return singleton;
    }

}
