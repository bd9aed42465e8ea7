// Stand-in for the party mod's listener subscription.
package dev.garnevel.api.v1;

@FunctionalInterface
public interface Subscription {
    void unsubscribe();
}
