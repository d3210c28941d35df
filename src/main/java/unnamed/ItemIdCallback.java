/*
 * On a license error, this callback passes the entity's status code to ActCiCoNFCLoc.setSessionId
 * on the host. Other callbacks keep the LicenseDialogHandler behaviour.
 */
package unnamed;

import com.cyviria.my.traq.ActCiCoNFCLoc;

public final class ItemIdCallback extends LicenseDialogHandler {

    private ActCiCoNFCLoc host;

    public ItemIdCallback(ActCiCoNFCLoc self, ActCiCoNFCLoc context) {
        super(context);
        this.host = self;
    }

    @Override
    public final void onLicenseError(JsonEntity jsonEntity) {
        ActCiCoNFCLoc.setSessionId(host, jsonEntity.getStatusCode());
    }
}
