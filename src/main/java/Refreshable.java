/**
 * Classes implementing this interface can be refreshed.
 */

public interface Refreshable
{
  /**
   * Rebuild this object
   */
  void refresh();
}
