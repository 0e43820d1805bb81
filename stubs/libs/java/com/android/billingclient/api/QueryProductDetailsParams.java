// Stand-in for Google Play Billing (com.android.billingclient.api), a library no registry serves here.
// Written from this project's callers only; it is not the library's code.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/**
 * The products BillingClient.queryProductDetailsAsync() looks up, each an id with its type.
 */
public final class QueryProductDetailsParams {
    private final List<Product> mProductList;

    private QueryProductDetailsParams(List<Product> productList) {
        mProductList = productList;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    List<Product> getProductList() {
        return mProductList;
    }

    public static final class Builder {
        private List<Product> productList = new ArrayList<>();

        private Builder() {
        }

        /**
         * Any list is accepted and copied here, even an empty one or one mixing product types,
         * while the real library rejects both with IllegalArgumentException.
         */
        public Builder setProductList(List<Product> productList) {
            this.productList = new ArrayList<>(productList);
            return this;
        }

        public QueryProductDetailsParams build() {
            return new QueryProductDetailsParams(productList);
        }
    }

    public static final class Product {
        private final String mProductId;
        private final String mProductType;

        private Product(String productId, String productType) {
            mProductId = productId;
            mProductType = productType;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        String getProductId() {
            return mProductId;
        }

        String getProductType() {
            return mProductType;
        }

        public static final class Builder {
            private String productId;
            private String productType;

            private Builder() {
            }

            public Builder setProductId(String productId) {
                this.productId = productId;
                return this;
            }

            public Builder setProductType(String productType) {
                this.productType = productType;
                return this;
            }

            public Product build() {
                return new Product(productId, productType);
            }
        }
    }
}
