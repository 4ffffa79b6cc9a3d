/*
 * Holds a user's name and avatar in a nested Result that the constructor builds once.
 */
package com.brivazo.user.manager;

/**
 * The signed-in user's profile.
 */
public class UserData {
    private final Result result;

    /**
     * UserManager passes "" rather than null for a value the session lacks, so readers of Result
     * get empty strings.
     */
    public UserData(String name, String avatar) {
        result = new Result(name, avatar);
    }

    public Result getResult() {
        return result;
    }

    public static class Result {
        private final String name;
        private final String avatar;

        Result(String name, String avatar) {
            this.name = name;
            this.avatar = avatar;
        }

        public String getName() {
            return name;
        }

        public String getAvatar() {
            return avatar;
        }
    }
}
