// Stand-in for Curios' CuriosApi: the way in to the curio slots.
package top.theillusivec4.curios.api;

import top.theillusivec4.curios.common.CuriosHelper;

public final class CuriosApi {
    private static final CuriosHelper HELPER = new CuriosHelper();

    private CuriosApi() {
    }

    public static CuriosHelper getCuriosHelper() {
        return HELPER;
    }
}
