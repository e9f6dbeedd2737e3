// Stand-in for the MSA OAID SDK (a device-identifier service), reached by reflection from Utils.initOaid.
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void onIdentifiers(boolean supported, Identifiers identifiers);

    class Identifiers {
        private final String oaid;

        public Identifiers(String oaid) {
            this.oaid = oaid;
        }

        public String getOAID() {
            return oaid;
        }
    }
}
