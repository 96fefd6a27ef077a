/*
 * Empty abstract class marked deprecated, with no members.
 */
package instance.core;

@Deprecated
public abstract class Legacy {}
