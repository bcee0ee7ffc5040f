package app.crop;

/**
 * Host of a ToolbarLayout; the toolbar casts it to MainActivity, so no method is called through it.
 */
public interface ResultHandler {
}
