/*
 * Shows a list of permission records as horizontally swipeable detail pages, after checking them
 * first. newInstance packs the list and an optional selected id into the arguments. onCreate reads
 * them back and builds a CardValidityChecker. onCreateView uses that checker to show one of three
 * states: an invalid-app label, a no-permission label, or the ViewPager. The nested adapter
 * creates one detail fragment per list entry and builds page titles from PriceLookup names on
 * first use, so onCreate must run before onCreateView.
 */
package com.cyviria.my.traq;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.CardValidityChecker;
import unnamed.LicenseStore;
import unnamed.ParcelablePayload;
import unnamed.PriceLookup;
import unnamed.ReflectionHelper;
import unnamed.StopReference;

/**
 * Fragment behält eine Liste an berechtigungen und zeigt sie mit Horinzontal swipe mehrfach an.
 *
 */
public class FragKontrolleBerechtigungsansicht extends Fragment {

  /**
   * Shared by the outer decodeString: each call reads consecutive entries as deltas, starting at
   * its offset plus 4.
   */
  private static final byte[] decodeTable = {23, -7, -48, -25, 14, -18, 16, -13, 13, -24, 20, -12, 2, 4, 2, -20, 10, -6, 6, 23, -36, 10, 29, -28, -4, -14, 12, 1, -6, -13, 10, 1, -15, 6, 6, -13, 17, -14, -6, 9, 5, -6, -13, 45, -45, 16, -7, -7, 7, -10, -7, 14, -18, 16, -13, 13, -16, 7, 2, 30, -30, -20, 18};

  /**
   * Both Bundle keys are computed once at class load, so newInstance and onCreate always use
   * identical keys and the arguments round-trip.
   */
  private static final String PERMISSION_LIST = decodeString(47, decodeTable[27], -decodeTable[32]).intern();
  private static final String SELECTED_ID = decodeString(decodeTable[27] - 1, decodeTable[27], decodeTable[48]).intern();

  /**
   * Liste an Berechtigungen.
   */
  ParcelablePayload permissionList;

  /**
   * Hidden when the check fails or the list is empty; otherwise it holds one page per permission
   * entry.
   */
  ViewPager detailPager;

  /**
   * return new instance from us.
   *
   * @param permissionList card list
   * @param selectedId selected id
   * @return new fragment
   */
  public static FragKontrolleBerechtigungsansicht newInstance(ParcelablePayload permissionList, Integer selectedId) {
    // The selected-id key is written only for a non-null id, so onCreate can tell "no selection"
    // apart from an id of 0.
    FragKontrolleBerechtigungsansicht f = new FragKontrolleBerechtigungsansicht();

    Bundle args = new Bundle();
    args.putParcelable(PERMISSION_LIST, permissionList);
    if (selectedId != null) {
      args.putInt(SELECTED_ID, selectedId);
    }

    f.setArguments(args);

    return f;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Expects the arguments written by newInstance; a fragment created any other way has no Bundle
    // here.
    Bundle args = getArguments();
    permissionList = args.getParcelable(PERMISSION_LIST);
    if (args.containsKey(SELECTED_ID)) {
      selectedId = args.getInt(SELECTED_ID);
    } else {
      selectedId = null;
    }

    // Built here so the checker and its cached result already exist when onCreateView runs.
    permissionChecker = new CardValidityChecker(getActivity(), permissionList);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.frag_kontrolle_berechtigungsansicht, container, false);
    v.setTag(decodeString(decodeTable[10], decodeTable[27] - 1, decodeTable[27] - 1).intern());

    this.invalidAppLabel = (TextView) v.findViewById(R.id.lblApplikationUngueltig);
    this.noPermissionLabel = (TextView) v.findViewById(R.id.lblKeineBerechtigungVorhanden);
    this.detailPager = (ViewPager) v.findViewById(R.id.kartenDetailPager);

    // Das Ergebnis der Prüfung wird im Checker zwischengespeichert
    CardValidityChecker checker = this.permissionChecker;
    // A null isValid means the check has not run yet, so a recreated view reuses the stored
    // result. It becomes true only when the status read from the record differs from 19 and
    // LicenseStore reports no record for that number, version and kind.
    if (checker.isValid == null) {
      Serializable record = checker.cardList.payload;
      Long number = (Long) invokeGetter("\ufe73", "\u02ca",
          invokeGetter("\u1428", "\u02ca", invokeGetter("\u1427", "\u02ca", invokeGetter("\u05d9", "\u02cb", record))));
      Integer version = (Integer) invokeGetter("\ufe73", "\u02cb",
          invokeGetter("\u1428", "\u02ca", invokeGetter("\u1427", "\u02ca", invokeGetter("\u05d9", "\u02cb", record))));
      Short kind = (Short) invokeGetter("CON", "\u02cb",
          invokeGetter("\u1427", "\u02cb", invokeGetter("\u05d9", "\u02cb", record)));
      Short status = (Short) invokeGetter("CON", "\u02ca",
          invokeGetter("\u1427", "\u02cb", invokeGetter("\u05d9", "\u02cb", record)));
      checker.isValid = status.shortValue() != 19
          && !LicenseStore.hasLicenseRecord(checker.activity, Integer.valueOf(0), number, version, kind);
    }

    if (checker.isValid) {
      this.invalidAppLabel.setVisibility(View.GONE);
      // A null list counts as zero entries, which leads to the no-permission state.
      int numberOfPermissions = permissionList != null ? permissionList.extras.size() : 0;

      if (numberOfPermissions == 0) {
        this.noPermissionLabel.setVisibility(View.VISIBLE);
        detailPager.setVisibility(View.GONE);
      } else {
        this.noPermissionLabel.setVisibility(View.GONE);
        detailPager.setVisibility(View.VISIBLE);

        // set the pager adapter
        FragmentManager fragmentManager = this.getChildFragmentManager();
        // The child fragment manager is used because the detail pages are nested inside this
        // fragment.
        pagerAdapter = new PermissionPagerAdapter(fragmentManager, permissionList);
        this.detailPager.setAdapter(pagerAdapter);

        // Setzt den Karten-Viewer auf die richtige Karte
        List permissions = this.permissionList.extras;
        Integer selected = this.selectedId;
        Serializable selectedPermission = null;
        // The search walks the checker's cardList, but the resulting index is taken from
        // permissionList, so the match must also be found by equals in that list. For example, a
        // match at position 2 opens page 2, while no match opens page 0.
        Iterator iterator = this.permissionChecker.cardList.extras.iterator();
        while (iterator.hasNext()) {
          Serializable candidate = (Serializable) iterator.next();
          // With no selected id, every candidate is skipped and selectedPermission stays null.
          if (selected == null) {
            continue;
          }
          StopReference stop = (StopReference) invokeGetter("\ufe7a", "\u02cb",
              invokeGetter("\u2071", "\u02cb", invokeGetter("\u02c7", "\u02ca", candidate)));
          // Both conditions must hold: the stop's organisation id equals the selected id, and the
          // checker reports the candidate as selected.
          if (selected.equals(stop.organisationId) && this.permissionChecker.isSelected(candidate)) {
            selectedPermission = candidate;
            break;
          }
        }
        int index = permissions.indexOf(selectedPermission);
        // indexOf returns -1 for a null or missing entry, so the pager falls back to the first
        // page.
        if (index < 0) {
          index = 0;
        }

        detailPager.setCurrentItem(index);
      }
    } else {
      this.invalidAppLabel.setVisibility(View.VISIBLE);
      detailPager.setVisibility(View.GONE);
      noPermissionLabel.setVisibility(View.GONE);
    }

    return v;
  }

  private TextView noPermissionLabel;
  private TextView invalidAppLabel;

  private Integer selectedId;

  /**
   * Überprüft die Berechtigungen.
   */
  private CardValidityChecker permissionChecker;

  PermissionPagerAdapter pagerAdapter;

  /**
   * Creates pages on demand and keeps only their saved state once they scroll away.
   */
  public final class PermissionPagerAdapter extends FragmentStatePagerAdapter {

    private static final byte[] titleKey = {66, -73, 111, 77 , -26, 25, -12, 3, 6, -10, 13, 0, 6};
    private static int titleOffset = 23;

    private final FragKontrolleBerechtigungsansicht outerFragment;

    private final ParcelablePayload permissions;
    /**
     * Filled once on the first getPageTitle call and never refreshed, so later changes to the list
     * are not reflected in the titles.
     */
    private ArrayList titles = new ArrayList();

    /**
     * Updated by setPrimaryItem to the detail fragment currently in front.
     */
    FragKontrolleBerechtigungsdetails primaryItem = null;

    public PermissionPagerAdapter(FragmentManager fm, ParcelablePayload permissions) {
      super(fm);
      this.outerFragment = FragKontrolleBerechtigungsansicht.this;
      this.permissions = permissions;
    }

    @Override
    public Fragment getItem(int index) {
      // Each page gets the whole list plus its own index, not just the single entry.
      return FragKontrolleBerechtigungsdetails.newInstance(permissions, index);
    }

    @Override
    public int getCount() {
      // A null list yields zero pages.
      int numberOfPages = permissions == null ? 0 : permissions.extras.size();
      return numberOfPages;
    }

    @Override
    public CharSequence getPageTitle(int position) {
      // Adds exactly one title per entry, in list order, so a title's index equals its page
      // position.
      if (titles.isEmpty()) {
        // alle titles werden vorgeladen.
        for (Object p : permissions.extras) {
          Integer stationId = ((StopReference) invokeGetter("\ufe7a", "\u02cb",
              invokeGetter("\u2071", "\u02cb", invokeGetter("\u02c7", "\u02ca", p)))).number;
          Integer organisationId = ((StopReference) invokeGetter("\ufe7a", "\u02cb",
              invokeGetter("\u2071", "\u02cb", invokeGetter("\u02c7", "\u02ca", p)))).organisationId;
          PriceLookup v = PriceLookup.find(outerFragment.getActivity(), stationId, organisationId);

          if (v != null) {
            titles.add(v.getName());
          } else {
            // With titleOffset at its initial 23, flag is 1, and the fallback text stands in when
            // PriceLookup finds no entry.
            int flag = titleOffset & 1;
            titles.add(decodeString(flag, flag, titleKey[11]).intern());
          }
        }
      }

      // A title is the 1-based page number, then a separator string, then the name. A position
      // without a cached title gets an empty string.
      if (titles.size() > position) {
        return ( new StringBuilder(String.valueOf(position + 1))).append(decodeString(titleKey[11], titleKey[11], titleKey[11] + 1).intern()).append((String)titles.get(position)).toString();
      } else {
        return "";
      }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
      this.primaryItem = (FragKontrolleBerechtigungsdetails) object;

      super.setPrimaryItem(container, position, object);
    }

    /**
     * Builds a byte string of length 9 - 7 * lengthFactor (9 for 0, 2 for 1). The first byte is
     * seed * 27 + 58, and each later byte adds the next titleKey entry, starting at offset + 4.
     */
    private static String decodeString(int offset, int seed, int lengthFactor)
    {
      byte[] table = titleKey;
      int position = -1;
      int length = 9 - lengthFactor * 7;
      int value = seed * 27 + 58;
      int index = offset + 4;
      byte[] result = new byte[length];
      int last = length - 1;
      while (true)
      {
        position++;
        result[position] = (byte) value;
        if (position == last)
        {
          return new String(result, 0);
        }
        byte delta = table[index];
        index++;
        value += delta;
      }
    }

  }

  /**
   * Builds a string of length 28 - lengthBase, starting from seed * 14 + 98. Each next value
   * subtracts the next table entry and 1. The String(byte[], int) constructor turns each byte into
   * one char with a zero high byte.
   */
  private static String decodeString(int offset, int seed, int lengthBase)
  {
    int value = seed * 14 + 98;
    int index = offset + 4;
    int position = 0;
    int length = 28 - lengthBase;
    byte[] table = decodeTable;
    byte[] result = new byte[length];
    int last = length - 1;
    while (true)
    {
      result[position] = (byte) value;
      if (position == last)
      {
        return new String(result, 0);
      }
      position++;
      byte delta = table[index];
      index++;
      value = -delta + value - 1;
    }
  }

  /**
   * Ruft einen Getter über Reflection auf und wirft bei einem Fehler dessen Ursache weiter.
   */
  static Object invokeGetter(String classKey, String methodName, Object target) {
    // Looks up the class registered under classKey, then calls its public no-argument method by
    // name on target. The calls are chained in onCreateView to walk nested record objects.
    try {
      return ReflectionHelper.lookup(classKey).getMethod(methodName, (Class[]) null).invoke(target, (Object[]) null);
    } catch (Throwable e) {
      // The cause is thrown, so an exception raised inside the getter surfaces as itself rather
      // than wrapped. rethrow never returns; the throw keyword here only satisfies the compiler.
      throw FragKontrolleBerechtigungsansicht.<RuntimeException>rethrow(e.getCause());
    }
  }

  /**
   * T is inferred as RuntimeException at the call site and the cast is erased, so checked
   * exceptions pass through without being declared.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

}
