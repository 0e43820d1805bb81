/*
 * Carries swipe statistics in a static nested SwipeInfoBean: a profile total, a gold flag, today's
 * round count, a system time value and the time left today.
 */
package x.dating.api.response;

public class GetSwipeInfoRes extends XResp {
    private SwipeInfoBean res;

    public SwipeInfoBean getRes() {
        return res;
    }

    public void setRes(SwipeInfoBean res) {
        this.res = res;
    }

    /**
     * Static, so a SwipeInfoBean can be created without an outer instance, unlike the inner
     * classes in GetCanMessageRes and GetBlockUsersRes.
     */
    public static class SwipeInfoBean {
        private long totalProfile;
        /**
         * isGold is an int flag, not a boolean, and all the counters are longs; every field reads
         * 0 until set.
         */
        private int isGold;
        private long totalRoundInToday;
        /**
         * sysNow and timeLeftToday are raw longs; the bean does no arithmetic on them and nothing
         * here ties one to the other.
         */
        private long sysNow;
        private long timeLeftToday;

        public long getTotalProfile() {
            return totalProfile;
        }

        public void setTotalProfile(long totalProfile) {
            this.totalProfile = totalProfile;
        }

        public int getIsGold() {
            return isGold;
        }

        public void setIsGold(int isGold) {
            this.isGold = isGold;
        }

        public long getTotalRoundInToday() {
            return totalRoundInToday;
        }

        public void setTotalRoundInToday(long totalRoundInToday) {
            this.totalRoundInToday = totalRoundInToday;
        }

        public long getSysNow() {
            return sysNow;
        }

        public void setSysNow(long sysNow) {
            this.sysNow = sysNow;
        }

        public long getTimeLeftToday() {
            return timeLeftToday;
        }

        public void setTimeLeftToday(long timeLeftToday) {
            this.timeLeftToday = timeLeftToday;
        }
    }
}
