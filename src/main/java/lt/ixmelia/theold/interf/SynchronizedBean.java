/*
 * Empty base type; DevListUtil casts it to UserInfo when account data syncs.
 */
package lt.ixmelia.theold.interf;

public class SynchronizedBean {

}
