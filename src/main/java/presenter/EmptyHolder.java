package presenter;

/**
 * 
 * Empty marker object.
 */

public final class EmptyHolder {
}
