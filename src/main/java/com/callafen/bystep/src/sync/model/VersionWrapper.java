/*
 * Holds a version string nested as result, data, then version, read with
 * getResult().getData().getVersion(), where any level may be null. The nested classes are inner,
 * not static, so each instance belongs to an enclosing VersionWrapper.
 */
package com.callafen.bystep.src.sync.model;

public class VersionWrapper {

    private StepVersionResult result;

    public StepVersionResult getResult() {
        return result;
    }

    public void setResult(StepVersionResult result) {
        this.result = result;
    }

    public class StepVersionData{
        private String version;

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }
    }

    public class StepVersionResult{
        private StepVersionData data;

        public StepVersionData getData() {
            return data;
        }

        public void setData(StepVersionData data) {
            this.data = data;
        }
    }
}
