/*
 * Five-byte record made of a type-code byte followed by two 16-bit fields, number and
 * organisation, read and written in that order at the buffer's position and in its byte order.
 * Jackson maps the fields to JSON names.
 */
package unnamed;

import java.io.Serializable;
import java.nio.ByteBuffer;

import org.codehaus.jackson.annotate.JsonProperty;

public final class ProviderRecord implements Serializable {

    // struct nrInfoLen {
    //    int:8 typcode;                        // Transportmitteltyp
    //    int:16 nr;                            // Transportmittelnummer
    //    int:16 organisation;                  // Organiationsnummer
    // }

    @JsonProperty("typcode")
    public Short typeCode;

    @JsonProperty("nr")
    public Integer number;

    @JsonProperty("organisation")
    public Integer organisation;

    public ProviderRecord() {
        typeCode = 0;
        number = 0;
        organisation = 0;
    }

    public ProviderRecord(ByteBuffer book) {
        typeCode = ByteUtils.toUnsignedShort(book.get());
        number = ByteUtils.toUnsignedInt(book.getShort());
        organisation = ByteUtils.toUnsignedInt(book.getShort());
    }

    /**
     * Writes type code, number and organisation, as the constructor reads them.
     */
    public void writeTo(ByteBuffer book) {
        // byteValue and shortValue keep only the low 8 and 16 bits, so a number of 70000 is
        // written as 4464; values from 0 to 65535 round-trip through the constructor.
        book.put(typeCode.byteValue());
        book.putShort(number.shortValue());
        book.putShort(organisation.shortValue());
    }
}
