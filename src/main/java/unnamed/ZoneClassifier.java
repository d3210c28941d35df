package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Rates a record against its group on three axes: time span, attachment distance and the codes of
 * its notices.
 */
public final class ZoneClassifier {

    public Rating timeZone;
    public Rating distanceZone;
    public Rating activityType;

    /**
     * Raw lists holding boxed Integer codes; contains() matches only Integer values, so the codes
     * from getCount() must box to Integer to match.
     */
    private static ArrayList runTypes = new ArrayList();
    private static ArrayList cyclingTypes = new ArrayList();
    private static ArrayList otherTypes = new ArrayList();

    static {
        runTypes.add(50);
        runTypes.add(4);
        runTypes.add(0x03);
        runTypes.add(0x02);
        runTypes.add(0x1D);
        runTypes.add(0x0A);
        runTypes.add(0x35);

        cyclingTypes.add(0x01);
    }

    static {
        otherTypes.add(0x33);
        otherTypes.add(0x34);
    }

    /**
     * Time is always rated; distance only when the record has an attachment, otherwise it is NONE.
     */
    public void classify (LinkedList noticeGroup, ServerRecord notice) {

        this.classifyByTime(noticeGroup, notice);
        if ( notice.getAttachment() != null ) {
            this.classifyByValue(noticeGroup, notice);
        } else {
            distanceZone = Rating.NONE;
        }
        this.detectType(notice);

    }

    private void detectType (ServerRecord notice) {
        // An "other" code wins at once and stops the scan; a cycling code only lowers GOOD to MEDIUM
        // and the scan goes on.
        this.activityType = Rating.GOOD;
        for (JsonEnvelope sample : notice.getNotices()) {
            if (ZoneClassifier.otherTypes.contains(sample.getCount())) {
                this.activityType = Rating.BAD;
                break;
            }
            if (ZoneClassifier.cyclingTypes.contains(sample.getCount())) {
                this.activityType = Rating.MEDIUM;
            }
        }

    }

    // Rates the notice within the group's range: BAD above two thirds, MEDIUM above one third.
    private void classifyByValue (LinkedList noticeGroup, ServerRecord notice) {
        // Records without an attachment are skipped, so min and max come only from records that
        // have one.
        Integer min = Integer.MAX_VALUE;
        // Max starts at 0, so negative distances never raise it.
        Integer max = 0;
        Iterator i = noticeGroup.iterator();
        while ( i.hasNext() ) {
            Integer value;
            ServerRecord notice2 = (ServerRecord)i.next();
            if ( notice2.getAttachment() != null ) {
                value = notice2.getAttachment().getPrice();
                if ( value > max ) {
                    max = value;
                }

                if ( min > value ) {
                    min = value;
                }
            }
        }

        // When every price is equal the range is 0 and the record rates GOOD, since 0 is not
        // greater than 0.
        Integer threshold = max - min;
        // Example: group 10..40 and price 35 gives value 25 over range 30; 25 > 19.8, so BAD.
        Integer value = notice.getAttachment().getPrice() - min;

        if ( value > threshold * 0.66 ) {
            distanceZone = Rating.BAD;
        } else if ( value > threshold * 0.33 ) {
            distanceZone = Rating.MEDIUM;
        } else {
            distanceZone = Rating.GOOD;
        }
    }

    /**
     * Duration is updatedAt minus createdAt in milliseconds, rated by the same thirds as distance.
     */
    private void classifyByTime (LinkedList noticeGroup, ServerRecord notice) {
        Long min = Long.MAX_VALUE;
        Long max = 0L;
        Iterator i = noticeGroup.iterator();
        while ( i.hasNext() ) {
            Long duration;
            ServerRecord notice2 = (ServerRecord)i.next();
            duration = (notice2.getUpdatedAt()).getTime() - (notice2.getCreatedAt()).getTime();
            if ( duration > max ) {
                max = duration;
            }
            // The group is expected to hold this record too; otherwise the offset from min can be
            // negative and rates GOOD.
            if ( min > duration ) {
                min = duration;
            }
        }

        Long threshold = max - min;
        Long duration = ( notice.getUpdatedAt()).getTime() - (notice.getCreatedAt()).getTime() - min;
        if ( duration > threshold * 0.66 ) {
            timeZone = Rating.BAD;
        } else if ( duration > threshold * 0.33 ) {
            timeZone = Rating.MEDIUM;
        } else {
            timeZone = Rating.GOOD;
        }
    }

}
