package unnamed;

import java.util.ArrayList;
import java.util.Date;

/**
 * Session record.
 */
public final class SessionRecord {
    /**
     * Is enabled.
     */
    public boolean enabled = true;

    /**
     * Name.
     */
    public String name;

    /**
     * Start time.
     */
    public Date startDate;

    /**
     * End time.
     */
    public Date endDate;

    /**
     * Id.
     */
    public Integer id;

    /**
     * Count.
     */
    public Integer count;

    /**
     * Code.
     */
    public String code;

    /**
     * Description.
     */
    public String description;

    /**
     * Category.
     */
    public Category category;

    /**
     * Title.
     */
    public String title;

    /**
     * Note.
     */
    public String note;

    /**
     * Items.
     */
    public final ArrayList items = new ArrayList();

    /**
     * Creates item.
     *
     * @param isEnabled   is enabled.
     * @param nameIn      name.
     * @param startTime   start time.
     * @param endTime     end time.
     * @param idIn        id.
     * @param countIn     count.
     * @param codeIn      code.
     * @param descriptionIn description.
     * @param categoryIn  item category.
     * @param titleIn     title.
     * @param noteIn      note.
     */
    public SessionRecord(
            boolean isEnabled,
            String nameIn,
            Date startTime,
            Date endTime,
            Integer idIn,
            Integer countIn,
            String codeIn,
            String descriptionIn,
            Category categoryIn,
            String titleIn,
            String noteIn) {

        // The dates are stored by reference, so later changes to the passed Date objects show
        // through here.
        this.enabled = isEnabled;
        this.name = nameIn;
        this.startDate = startTime;
        this.endDate = endTime;
        this.id = idIn;
        this.count = countIn;
        this.code = codeIn;
        this.description = descriptionIn;
        this.category = categoryIn;
        this.title = titleIn;
        this.note = noteIn;
    }
}
