/*
 * Empty subclass of JPush's JCommonService that inherits all of its behaviour unchanged.
 */
package lt.ixmelia.theold.jpush;

import cn.jpush.android.service.JCommonService;

public class JCoreService extends JCommonService {

}
