package app.share.item;

/**
 * Plain flag holder. It starts unpinned and enabled.
 */
public class ToggleState {
  public boolean pinned = false;
  public boolean enabled = true;

  public ToggleState(){

  }
}
