/*
 * A pair of callbacks for objects that are switched between active and inactive states.
 */
package lifecycle;

public interface Lifecycle {
    void onActivate();
    void onDeactivate();
}
