/*
 * Serializable pair of a card-type label and whether it is currently checked.
 */
package com.ixvirex.entry;

import java.io.Serializable;

public class CardType implements Serializable {
  public String type  = "";
  public boolean checked = false;
}
