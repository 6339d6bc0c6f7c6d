/*
 * Turns a notification into a pending deep link that carries its reference type, id, metadata and
 * category. The detalleCompleto flag is always left false by this factory.
 */
package com.gartadex.TiendaAppSaaS.desktop.navigation

import com.gartadex.TiendaAppSaaS.feature.notificaciones.data.remote.response.NotificacionResponse

/** Deep link pendiente construido desde una notificación. */
data class PendingDeepLink(
    val referenciaTipo: String,
    val referenciaId: Long? = null,
    val metadata: String? = null,
    val categoria: String? = null,
    val detalleCompleto: Boolean = false,
) {
    companion object {
        fun de(n: NotificacionResponse): PendingDeepLink? {
            // A null, blank or "NINGUNA" (in any case) reference type yields null; otherwise the
            // type is uppercased, so "venta" becomes "VENTA".
            val tipo = n.referenciaTipo?.takeIf { it.isNotBlank() && !it.equals("NINGUNA", true) }
                ?: return null
            return PendingDeepLink(
                referenciaTipo = tipo.uppercase(),
                referenciaId = n.referenciaId,
                metadata = n.metadata,
                categoria = n.categoriaCodigo,
            )
        }
    }
}
