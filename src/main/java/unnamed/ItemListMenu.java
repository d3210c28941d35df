/*
 * Minimal android.view.Menu backed by an ArrayList of MenuItemImpl, which is kept sorted by each
 * item's order. Each add overload creates an item and inserts it at the slot chosen by
 * findInsertIndex, so positions follow order rather than call sequence. The title comes either
 * directly or from a string resource. findItem, removeItem, getItem and size work on that list.
 * Group, submenu, shortcut, intent-option, visibility and close calls throw
 * UnsupportedOperationException with a message built by decodeString.
 */
package unnamed;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import java.util.ArrayList;

public final class ItemListMenu implements Menu
{

  private static final byte[] decodeTable = {89, -43, 116, -53, -20, -1, -10, 83, -79, -1, 11, -13, 17, -19, 11, -6, 1, 78, -73, -10, 83, -78, -1, -5, 84, -83, -2, 5, 0, 1, -3, -2, 15, 1, 68, -70, -9, -3, 82, -51, -22, -4, -3, 4, 7, 24, -24, -9, -7};
  /**
   * Package-private so that MenuItemImpl.setTitle(int) can look up strings through it.
   */
  Activity activity;
  private ArrayList items;
  /**
   * Package-private so that MenuItemImpl.getIcon can load drawables by resource id.
   */
  Resources resources;

  public ItemListMenu(Activity activity1)
  {
    activity = activity1;
    resources = activity1.getResources();
    items = new ArrayList();
  }

  public MenuItem add(CharSequence charsequence)
  {
    // The single-argument overloads always use item id 0 and order 0. Such items land after every
    // existing item whose order is 0 or less.
    MenuItemImpl menuitemimpl = new MenuItemImpl(this, 0, 0, charsequence);
    ArrayList arraylist = items;
    arraylist.add(findInsertIndex(items, 0), menuitemimpl);
    return menuitemimpl;
  }

  public MenuItem add(int i)
  {
    String s = resources.getString(i);
    MenuItemImpl menuitemimpl = new MenuItemImpl(this, 0, 0, s);
    ArrayList arraylist = items;
    arraylist.add(findInsertIndex(items, 0), menuitemimpl);
    return menuitemimpl;
  }

  public MenuItem add(int i, int j, int k, CharSequence charsequence)
  {
    // The group id i is not stored. j becomes the item id and k the sort order.
    MenuItemImpl menuitemimpl = new MenuItemImpl(this, j, k, charsequence);
    ArrayList arraylist = items;
    arraylist.add(findInsertIndex(items, k), menuitemimpl);
    return menuitemimpl;
  }

  public MenuItem add(int i, int j, int k, int l)
  {
    String s = resources.getString(l);
    MenuItemImpl menuitemimpl = new MenuItemImpl(this, j, k, s);
    ArrayList arraylist = items;
    arraylist.add(findInsertIndex(items, k), menuitemimpl);
    return menuitemimpl;
  }

  public int addIntentOptions(int i, int j, int k, ComponentName componentname, Intent aintent[], Intent intent, int l, MenuItem amenuitem[])
  {
    int len = decodeTable[28];
    // Every unsupported method passes decodeTable[28] as all three decodeString arguments, so they
    // all throw with the same message.
    throw new UnsupportedOperationException((decodeString(len, len, len)).intern());
  }

  public SubMenu addSubMenu(CharSequence charsequence)
  {
    int i = decodeTable[28];
    throw new UnsupportedOperationException((decodeString(i, i, i)).intern());
  }

  public SubMenu addSubMenu(int i)
  {
    int j = decodeTable[28];
    throw new UnsupportedOperationException((decodeString(j, j, j)).intern());
  }

  public SubMenu addSubMenu(int i, int j, int k, CharSequence charsequence)
  {
    int l = decodeTable[28];
    throw new UnsupportedOperationException((decodeString(l, l, l)).intern());
  }

  public SubMenu addSubMenu(int i, int j, int k, int l)
  {
    int i1 = decodeTable[28];
    throw new UnsupportedOperationException((decodeString(i1, i1, i1)).intern());
  }

  public void clear()
  {
    items.clear();
  }

  public void close()
  {
    int i = decodeTable[28];
    throw new UnsupportedOperationException((decodeString(i, i, i)).intern());
  }

  public MenuItem findItem(int i)
  {
    // Linear scan that returns the first item with a matching id, or null when there is none or
    // the menu is empty.
    int j = size();
    for(int k = 0; k < j; k++)
    {
      MenuItemImpl menuitemimpl = (MenuItemImpl)items.get(k);
      if(menuitemimpl.getItemId() == i)
        return menuitemimpl;
    }

    return null;
  }

  private static int findInsertIndex(ArrayList arraylist, int i)
  {
    // Scans from the end and returns the slot just after the last item whose order is at or below
    // i. For orders [0,2,5], inserting 3 stops at order 2 and returns 2. Inserting 2 also returns
    // 2, so equal orders keep insertion order. An empty list, or one where every order is larger,
    // gives 0.
    for(int j = arraylist.size() - 1; j >= 0; j--)
    {
      MenuItem menuitem = (MenuItem)arraylist.get(j);
      if(menuitem.getOrder() <= i)
        return j + 1;
    }

    return 0;
  }

  public MenuItem getItem(int i)
  {
    // Positions follow the sorted list. An out-of-range i throws IndexOutOfBoundsException from
    // ArrayList.
    return (MenuItem)items.get(i);
  }

  public void removeGroup(int i)
  {
    int j = decodeTable[28];
    throw new UnsupportedOperationException((decodeString(j, j, j)).intern());
  }

  public void removeItem(int i)
  {
    // Only the first item with id i is removed, and later duplicates stay. If nothing matches, l
    // stays -1 and nothing is removed.
    int j = size();
    int k = 0;
    int l = -1;
    do
    {
      if(k >= j)
      {
        break;
      }
      if(((MenuItemImpl)items.get(k)).getItemId() == i)
      {
        l = k;
        break;
      }
      k++;
    } while(true);
    if(l >= 0 && l < items.size())
    {
      items.remove(l);
    }
  }

  public boolean hasVisibleItems()
  {
    int i = decodeTable[28];
    throw new UnsupportedOperationException((decodeString(i, i, i)).intern());
  }

  public boolean isShortcutKey(int i, KeyEvent keyevent)
  {
    int j = decodeTable[28];
    throw new UnsupportedOperationException((decodeString(j, j, j)).intern());
  }

  public boolean performIdentifierAction(int i, int j)
  {
    int k = decodeTable[28];
    throw new UnsupportedOperationException((decodeString(k, k, k)).intern());
  }

  public boolean performShortcut(int i, KeyEvent keyevent, int j)
  {
    int k = decodeTable[28];
    throw new UnsupportedOperationException((decodeString(k, k, k)).intern());
  }

  public void setGroupCheckable(int i, boolean flag, boolean flag1)
  {
    int j = decodeTable[28];
    throw new UnsupportedOperationException((decodeString(j, j, j)).intern());
  }

  public void setGroupEnabled(int i, boolean flag)
  {
    int j = decodeTable[28];
    throw new UnsupportedOperationException((decodeString(j, j, j)).intern());
  }

  public void setGroupVisible(int i, boolean flag)
  {
    int j = decodeTable[28];
    throw new UnsupportedOperationException((decodeString(j, j, j)).intern());
  }

  public void setQwertyMode(boolean flag)
  {
    int i = decodeTable[28];
    throw new UnsupportedOperationException((decodeString(i, i, i)).intern());
  }

  public int size()
  {
    return items.size();
  }

  // Decodes an obfuscated string from decodeTable
  private static String decodeString(int dif, int len, int key)
	{
		// Output length is len*2+46. The first byte is 84-dif*3, and each later byte subtracts
		// decodeTable[index] from the previous byte, with reading starting at index key*3+4.
		int i1 = 0;
		int first = 84 - (dif * 3);
		int length = (len * 2) + 46;
		int index = (key * 3) + 4;
		
		byte[] result = new byte[length];
		int i3 = length - 1;
		for(;;)
		{
			result[i1] = (byte) first;
			
			if(i1 == i3)
			{
				break;
			}
			i1++;
			first += -decodeTable[index];
			index++;
		}
		
		return new String(result, 0);
	}
  
}
