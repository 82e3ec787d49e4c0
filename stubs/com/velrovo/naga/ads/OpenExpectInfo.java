// Stand-in for the host SDK's OpenExpectInfo: what the user is expected to open after the ad.
package com.velrovo.naga.ads;

import java.util.List;

public class OpenExpectInfo {
    public final String label;
    public final String iconUrl;
    public final String packageName;
    public final List<String> clickTracking;

    OpenExpectInfo(OpenExpectInfoBuilder builder) {
        label = builder.label;
        iconUrl = builder.iconUrl;
        packageName = builder.packageName;
        clickTracking = builder.clickTracking;
    }

    public OpenExpectInfoBuilder newBuilder() {
        return new OpenExpectInfoBuilder().withLabel(label).withIconUrl(iconUrl)
                .withPackageName(packageName).withClickTracking(clickTracking);
    }

    public static class OpenExpectInfoBuilder {
        String label;
        String iconUrl;
        String packageName;
        List<String> clickTracking;

        public OpenExpectInfoBuilder withLabel(String label) {
            this.label = label;
            return this;
        }

        public OpenExpectInfoBuilder withIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
            return this;
        }

        public OpenExpectInfoBuilder withPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public OpenExpectInfoBuilder withClickTracking(List<String> clickTracking) {
            this.clickTracking = clickTracking;
            return this;
        }

        public OpenExpectInfoBuilder withLabelIfNull(String label) {
            return this.label == null ? withLabel(label) : this;
        }

        public OpenExpectInfoBuilder withIconUrlIfNull(String iconUrl) {
            return this.iconUrl == null ? withIconUrl(iconUrl) : this;
        }

        public OpenExpectInfoBuilder withPackageNameIfNull(String packageName) {
            return this.packageName == null ? withPackageName(packageName) : this;
        }

        public OpenExpectInfo build() {
            return new OpenExpectInfo(this);
        }
    }
}
