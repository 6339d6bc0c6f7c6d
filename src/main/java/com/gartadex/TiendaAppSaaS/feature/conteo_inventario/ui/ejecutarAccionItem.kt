package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

/**
 * Ejecuta contra el backend la acción pedida por [ConfirmarAccionItemState].
 *  - QUITAR quita el item del conteo.
 *  - RECONTAR pide recontar el item; la respuesta no se usa aquí.
 *  - ELIMINAR_REGISTRO elimina el registro indicado del item (0 si no hay registro).
 */
internal suspend fun ConteosViewModel.ejecutarAccionItem(
    c: ConfirmarAccionItemState,
    conteoId: Long,
    key: String,
    registroId: Long?,
) {
    // Only RECONTAR uses key and only ELIMINAR_REGISTRO uses registroId.
    when (c.accion) {
        AccionItemConteo.QUITAR -> {
            repository.quitarItem(conteoId, c.itemId)
        }
        AccionItemConteo.RECONTAR -> {
            // The empty let throws away the returned value; only the call itself and any exception
            // it raises matter here.
            repository.recontarItem(key, conteoId, c.itemId).let { }
        }
        AccionItemConteo.ELIMINAR_REGISTRO -> {
            // A missing registro is sent as 0, never as null.
            repository.eliminarRegistro(conteoId, c.itemId, registroId ?: 0L)
        }
    }
}
