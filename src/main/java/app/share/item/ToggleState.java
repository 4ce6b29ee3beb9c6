package app.share.item;

/**
 * Plain flag holder. It starts unchecked and enabled.
 */
public class ToggleState {
  public boolean checked = false;
  public boolean enabled = true;

  public ToggleState(){

  }
}
