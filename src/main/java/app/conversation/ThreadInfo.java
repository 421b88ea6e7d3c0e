/*
 * Plain holder for a thread's name, alias, summary and member set; every field starts null because
 * the constructor assigns nothing.
 */
package app.conversation;

import java.util.Set;

public class ThreadInfo {
    private Set<String> members;
    private String name;
    private String alias;
    private String summary;

    public ThreadInfo() {
    }

    /**
     * Null until setMembers is called.
     */
    public Set<String> getMembers() {
        return members;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setMembers(Set<String> members) {
        this.members = members;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }
}
