package androidx.databinding;

/**
 * The component interface the data-binding compiler writes for an app; the app's layouts bind no
 * adapters, so it declares nothing.
 */
public interface DataBindingComponent {
}
