/*
 * Orders presentations so those marked esPrincipal come before the rest.
 */
package com.gartadex.TiendaAppSaaS.feature.gastos.ui.consumo

import com.gartadex.TiendaAppSaaS.feature.producto.domain.PresentacionLocal

private class PresentacionPrincipalComparator : Comparator<PresentacionLocal> {
    /**
     * Swapping the arguments reverses the natural false-before-true order, so esPrincipal true
     * sorts first.
     */
    override fun compare(a: PresentacionLocal, b: PresentacionLocal) =
        compareValues(b.esPrincipal, a.esPrincipal)
}
