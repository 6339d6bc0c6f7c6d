/*
 * Builds the ready-made overlay messages the app shows after an action, grouped by module, as
 * functions of one stateless object that each return a fresh UiMessage. Most success messages go
 * through the private exito helper, which sets type SUCCESS, position TOP_END, LONG duration and
 * the checkCircle icon unless an icon is passed, so a change there reaches every message built
 * with it. Errors, warnings and a few short confirmations call the UiMessage constructor directly
 * with their own type, duration or compact-screen position. errorConPasos starts from
 * errorOperacion and changes only maxLines through copy. No function reads shared state, so
 * callers can use any of them at any time and in any order.
 */
package com.gartadex.TiendaAppSaaS.core.util.mensajes.normales

import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons

// ══════════════════════════════════════════════════════════════════════════════
// BIBLIOTECA GLOBAL DE OVERLAYS — OverlayMessages
//
// Mensajes de overlay de la app, organizados por módulo. Los valores por
// defecto se mantienen por defecto; este objeto solo declara lo propio de
// cada mensaje.
// ══════════════════════════════════════════════════════════════════════════════
object OverlayMessages {

    // --------------------------------------------------------------------------
    // COMUNES / MÓDULOS GLOBALES
    // --------------------------------------------------------------------------

    /**
     * Mensaje de éxito en OverlayPosition.TOP_END con duración larga.
     * El ícono por defecto es un check.
     */
    private fun exito(
        titulo: String,
        mensaje: String,
        icono: OverlayIcon = OverlayIcon.Vector(AppIcons.checkCircle)
    ): UiMessage = UiMessage(
        text     = mensaje,
        title    = titulo,
        type     = OverlayType.SUCCESS,
        position = OverlayPosition.TOP_END,
        duration = OverlayDuration.LONG,
        icon     = icono
    )

    /**
     * Operación fallida genérica con título "Error en la operación".
     * OverlayDuration.XLONG y OverlayPosition.TOP_END.
     */
    fun errorOperacion(text: String) = UiMessage(
        text     = text,
        title    = "Error en la operación",
        type     = OverlayType.ERROR,
        position = OverlayPosition.TOP_END,
        duration = OverlayDuration.XLONG,
        icon     = OverlayIcon.Vector(AppIcons.errorOutline)
    )

    /**
     * Operación exitosa genérica con título fijo.
     */
    fun exitoOperacion(text: String) = exito(
        titulo  = "Operación exitosa",
        mensaje = text
    )

    /**
     * Error inesperado genérico, sin contexto específico de operación.
     * OverlayDuration.XLONG.
     */
    fun errorGenerico(
        text: String = "Ocurrió un error inesperado. Inténtalo nuevamente."
    ) = UiMessage(
        text     = text,
        title    = "Error",
        type     = OverlayType.ERROR,
        position = OverlayPosition.TOP_END,
        duration = OverlayDuration.XLONG,
        icon     = OverlayIcon.Vector(AppIcons.errorOutline)
    )

    /**
     * Confirmación de acción rápida sin título.
     * OverlayDuration.SHORT: el mensaje se lee en un vistazo.
     */
    fun exitoCorto(text: String) = UiMessage(
        text     = text,
        type     = OverlayType.SUCCESS,
        position = OverlayPosition.TOP_END,
        duration = OverlayDuration.SHORT
    )

    /**
     * Estado de sincronización.
     * OverlayPosition.TOP en pantallas compactas, OverlayDuration.SHORT
     * e ícono de 20 dp.
     */
    fun sincronizacionInfo(text: String) = UiMessage(
        text               = text,
        type               = OverlayType.INFO,
        compactPosition    = OverlayPosition.TOP,
        position           = OverlayPosition.TOP_END,
        duration           = OverlayDuration.SHORT,
        icon               = OverlayIcon.Vector(AppIcons.sync),
        sinInteraccion     = false,
        iconoTamanoDefault = 20.dp
    )

    /**
     * Resultado de importación de productos.
     */
    fun importacionProductos(
        title: String,
        text:  String
    ) = exito(
        titulo      = title,
        mensaje     = text,
        icono       = OverlayIcon.Vector(AppIcons.fileUpload)
    )

    /**
     * Advertencia con OverlayPosition.TOP en pantallas compactas;
     * usa XLONG para dar tiempo de leer.
     */
    fun advertencia(title: String, text: String) = UiMessage(
        text            = text,
        title           = title,
        type            = OverlayType.WARNING,
        compactPosition = OverlayPosition.TOP,
        position        = OverlayPosition.TOP_END,
        duration        = OverlayDuration.XLONG,
        icon            = OverlayIcon.Vector(AppIcons.warning)
    )

    // --------------------------------------------------------------------------
    // BODEGAS
    // --------------------------------------------------------------------------

    fun bodegaCreada() = exito(
        titulo  = "Bodega creada",
        mensaje = "La bodega fue creada correctamente",
        icono   = OverlayIcon.Vector(AppIcons.warehouse)
    )

    /**
     * Swaps the default check for the save icon; type SUCCESS, TOP_END and LONG duration still
     * come from exito, as in every other "actualizado" message below.
     */
    fun bodegaActualizada() = exito(
        titulo  = "Bodega actualizada",
        mensaje = "Los cambios fueron guardados correctamente",
        icono   = OverlayIcon.Vector(AppIcons.save)
    )

    /**
     * Deletion still reads as a success overlay because it goes through exito; only the
     * deleteOutline icon sets it apart from the other warehouse messages.
     */
    fun bodegaEliminada() = exito(
        titulo  = "Bodega eliminada",
        mensaje = "La bodega fue eliminada correctamente",
        icono   = OverlayIcon.Vector(AppIcons.deleteOutline)
    )

    /**
     * The star icon marks the main-warehouse change; the text is fixed and does not name the
     * warehouse.
     */
    fun bodegaPrincipal() = exito(
        titulo  = "Bodega principal",
        mensaje = "Se estableció como bodega principal",
        icono   = OverlayIcon.Vector(AppIcons.star)
    )

    /**
     * Passes no icono, so exito's default checkCircle is shown; it is the only warehouse message
     * here without its own icon.
     */
    fun bodegaEstadoActualizado() = exito(
        titulo  = "Estado actualizado",
        mensaje = "El estado de la bodega fue actualizado"
    )

    // --------------------------------------------------------------------------
    // FUENTES (COFRES ADMINISTRATIVOS)
    // --------------------------------------------------------------------------

    fun fuenteCreada() = exito(
        titulo  = "Fuente creada",
        mensaje = "La fuente de dinero se registró correctamente.",
        icono   = OverlayIcon.Vector(AppIcons.accountBalance)
    )

    /**
     * Uses the same save icon as bodegaActualizada, so the title and text are what tell the two
     * modules apart.
     */
    fun fuenteActualizada() = exito(
        titulo  = "Fuente actualizada",
        mensaje = "Los datos de la fuente se actualizaron correctamente.",
        icono   = OverlayIcon.Vector(AppIcons.save)
    )

    /**
     * The lock icon goes with deactivation and lockOpen with activation, the same pairing used for
     * credit, loans and cash shifts further down.
     */
    fun fuenteDesactivada() = exito(
        titulo  = "Fuente desactivada",
        mensaje = "La fuente de dinero fue desactivada correctamente.",
        icono   = OverlayIcon.Vector(AppIcons.lock)
    )

    /**
     * Counterpart of fuenteDesactivada; the title is fixed text, so any change to its wording
     * shows exactly as written.
     */
    fun fuenteActivada() = exito(
        titulo  = "Fuente Activada",
        mensaje = "La fuente de dinero fue activada correctamente.",
        icono   = OverlayIcon.Vector(AppIcons.lockOpen)
    )
    // --------------------------------------------------------------------------
    // MOVIMIENTOS (FLUJO DE CAJA)
    // --------------------------------------------------------------------------

    fun movimientoRegistrado() = exito(
        titulo  = "Movimiento registrado",
        mensaje = "El movimiento se registró correctamente."
    )

    /**
     * Annulling a movement reuses the deleteOutline icon that deletions use elsewhere in this
     * object.
     */
    fun movimientoAnulado() = exito(
        titulo  = "Movimiento anulado",
        mensaje = "El movimiento fue anulado correctamente.",
        icono   = OverlayIcon.Vector(AppIcons.deleteOutline)
    )

    /**
     * No icon argument, so the default check icon from exito is shown for the daily close.
     */
    fun cierreDiarioEjecutado() = exito(
        titulo  = "Cierre diario ejecutado",
        mensaje = "El cierre diario se realizó correctamente."
    )
    // --------------------------------------------------------------------------
    // FUENTES (CAJA FISICA - DINERO)
    // --------------------------------------------------------------------------
    fun cajaFisicaCreada() = exito(
        titulo  = "Caja creada y enlazada",
        mensaje = "La caja fisica de dinero se registró correctamente.",
        icono   = OverlayIcon.Vector(AppIcons.accountBalance)
    )
    /**
     * Same save icon and LONG success styling as fuenteActualizada; only the text names the
     * physical cash box.
     */
    fun cajaFisicaActualizada() = exito(
        titulo  = "Caja Fisica actualizada",
        mensaje = "Los datos de la caja se actualizaron correctamente.",
        icono   = OverlayIcon.Vector(AppIcons.save)
    )

    /**
     * Goes through exito, so it appears as a SUCCESS overlay with the check icon even though the
     * text says nothing was saved.
     */
    fun cajaFisicaSinCambios() = exito(
        titulo  = "Sin cambios",
        mensaje = "No se realizaron cambios. No se guardó nada."
    )

    // --------------------------------------------------------------------------
    // CLIENTES
    // --------------------------------------------------------------------------

    fun clienteCreado() = exito(
        titulo  = "Cliente registrado",
        mensaje = "El cliente se registró correctamente."
    )

    /**
     * Follows the update pattern: save icon, everything else from exito.
     */
    fun clienteActualizado() = exito(
        titulo  = "Cliente actualizado",
        mensaje = "Los datos del cliente se actualizaron correctamente.",
        icono   = OverlayIcon.Vector(AppIcons.save)
    )

    /**
     * Removal from the system uses deleteOutline; there is no separate permanent-delete message
     * for clients as there is for suppliers.
     */
    fun clienteEliminado() = exito(
        titulo  = "Cliente eliminado",
        mensaje = "El cliente fue eliminado del sistema.",
        icono   = OverlayIcon.Vector(AppIcons.deleteOutline)
    )

    /**
     * Default check icon; the text tells the user that reactivation is done from the client
     * detail, and clienteActivado below is its counterpart.
     */
    fun clienteDesactivado() = exito(
        titulo  = "Cliente desactivado",
        mensaje = "El cliente quedó inactivo. Puedes activarlo de nuevo desde su detalle."
    )

    /**
     * Like clienteDesactivado it passes no icon, so both show the same default check and differ
     * only in text.
     */
    fun clienteActivado() = exito(
        titulo  = "Cliente activado",
        mensaje = "El cliente está activo de nuevo."
    )

    /**
     * Default check icon; the text speaks of the initial credit, while later limit changes use
     * creditoAjustado.
     */
    fun creditoAsignado() = exito(
        titulo  = "Crédito asignado",
        mensaje = "El crédito inicial fue asignado correctamente."
    )

    /**
     * Limit adjustments reuse the save icon of the other update messages.
     */
    fun creditoAjustado() = exito(
        titulo  = "Crédito ajustado",
        mensaje = "El límite de crédito se ajustó correctamente.",
        icono   = OverlayIcon.Vector(AppIcons.save)
    )

    /**
     * Lock icon for a blocked credit, paired with lockOpen in creditoReactivado.
     */
    fun creditoBloqueado() = exito(
        titulo  = "Crédito bloqueado",
        mensaje = "El crédito del cliente fue bloqueado.",
        icono   = OverlayIcon.Vector(AppIcons.lock)
    )

    /**
     * Reactivation uses lockOpen, the reverse of creditoBloqueado's lock.
     */
    fun creditoReactivado() = exito(
        titulo  = "Crédito reactivado",
        mensaje = "El crédito del cliente fue reactivado correctamente.",
        icono   = OverlayIcon.Vector(AppIcons.lockOpen)
    )

    // --------------------------------------------------------------------------
    // PROVEEDORES
    // --------------------------------------------------------------------------

    fun proveedorCreado() = exito(
        titulo  = "Proveedor registrado",
        mensaje = "El proveedor se registró correctamente."
    )

    /**
     * Update pattern again: save icon, rest from exito.
     */
    fun proveedorActualizado() = exito(
        titulo  = "Proveedor actualizado",
        mensaje = "Los datos del proveedor se actualizaron correctamente.",
        icono   = OverlayIcon.Vector(AppIcons.save)
    )

    /**
     * Shares its title with proveedorEliminadoFisicamente; only the text ("del sistema") and the
     * deleteOutline icon tell it apart from the permanent deletion.
     */
    fun proveedorEliminado() = exito(
        titulo  = "Proveedor eliminado",
        mensaje = "El proveedor fue eliminado del sistema.",
        icono   = OverlayIcon.Vector(AppIcons.deleteOutline)
    )

    /**
     * Same title as proveedorEliminado, but the deleteForever icon and the word "permanentemente"
     * mark the permanent deletion.
     */
    fun proveedorEliminadoFisicamente() = exito(
        titulo  = "Proveedor eliminado",
        mensaje = "El proveedor fue eliminado permanentemente.",
        icono   = OverlayIcon.Vector(AppIcons.deleteForever)
    )

    /**
     * Default check icon; contact messages follow the same create, update, delete icon pattern as
     * their parent supplier.
     */
    fun contactoProveedorCreado() = exito(
        titulo  = "Contacto agregado",
        mensaje = "El contacto se registró correctamente."
    )

    /**
     * Save icon, consistent with the other update messages.
     */
    fun contactoProveedorActualizado() = exito(
        titulo  = "Contacto actualizado",
        mensaje = "Los datos del contacto se actualizaron correctamente.",
        icono   = OverlayIcon.Vector(AppIcons.save)
    )

    /**
     * deleteOutline icon, as with the other contact and supplier removals.
     */
    fun contactoProveedorEliminado() = exito(
        titulo  = "Contacto eliminado",
        mensaje = "El contacto fue eliminado correctamente.",
        icono   = OverlayIcon.Vector(AppIcons.deleteOutline)
    )

    // --------------------------------------------------------------------------
    // PERMISOS / SEGURIDAD
    // --------------------------------------------------------------------------

    /**
     * Permiso denegado para una acción concreta.
     * OverlayPosition.TOP en pantallas compactas y OverlayShape.CIRCULAR.
     */
    fun permisoDenegado(
        text:  String,
        title: String = "Permiso requerido"
    ) = UiMessage(
        text            = text,
        title           = title,
        type            = OverlayType.WARNING,
        compactPosition = OverlayPosition.TOP,
        position        = OverlayPosition.TOP_END,
        duration        = OverlayDuration.LONG,
        icon            = OverlayIcon.Vector(AppIcons.lock),
        shape           = OverlayShape.CIRCULAR,
        maxLines        = 4
    )

    /**
     * Error de operación que incluye pasos concretos para resolverlo.
     * Admite hasta 14 líneas para que los pasos se lean completos.
     */
    fun errorConPasos(text: String) = errorOperacion(text)
        .copy(maxLines = 14)

    // --------------------------------------------------------------------------
    // COMPRAS
    // --------------------------------------------------------------------------


    /**
     * Compra registrada. Si [aviso] es no-nulo se concatena al mensaje de éxito.
     */
    fun compraCreada(aviso: String? = null) = exito(
        titulo  = "Compra registrada",
        mensaje = "La compra se registró correctamente." +
                if (aviso != null) " $aviso" else ""
    )

    /**
     * Compra actualizada. Mismo criterio que [compraCreada].
     */
    fun compraActualizada(aviso: String? = null) = exito(
        titulo  = "Compra actualizada",
        mensaje = "Los datos de la compra se actualizaron correctamente." +
                if (aviso != null) " $aviso" else "",
        icono   = OverlayIcon.Vector(AppIcons.save)
    )

    /**
     * Applying a purchase has no icon of its own and shows the default check.
     */
    fun compraAplicada() = exito(
        titulo  = "Compra aplicada",
        mensaje = "La compra fue aplicada correctamente."
    )

    /**
     * Default check icon; the annulment of a payment below uses deleteOutline instead.
     */
    fun pagoCompraRegistrado() = exito(
        titulo  = "Pago registrado",
        mensaje = "El pago se registró correctamente."
    )

    /**
     * Annulling a payment is still shown as a success through exito, with the deletion icon.
     */
    fun pagoCompraAnulado() = exito(
        titulo  = "Pago anulado",
        mensaje = "El pago fue anulado correctamente.",
        icono   = OverlayIcon.Vector(AppIcons.deleteOutline)
    )

    /**
     * Same styling as pagoCompraAnulado; only the title and text tell a whole-purchase annulment
     * apart from a payment annulment.
     */
    fun compraAnulada() = exito(
        titulo  = "Compra anulada",
        mensaje = "La compra fue anulada correctamente.",
        icono   = OverlayIcon.Vector(AppIcons.deleteOutline)
    )

    // --------------------------------------------------------------------------
    // COSTOS DE COMPRA
    // --------------------------------------------------------------------------

    fun vencimientoLoteActualizado() = exito(
        titulo  = "Fecha actualizada",
        mensaje = "La fecha de vencimiento del lote se guardó correctamente.",
        icono   = OverlayIcon.Vector(AppIcons.calendarToday)
    )

    // --------------------------------------------------------------------------
    // LÍNEAS DE COMPRA
    // --------------------------------------------------------------------------

    /**
     * Línea de compra aplicada al inventario.
     */
    fun stockAplicado() = exito(
        titulo  = "Stock aplicado",
        mensaje = "El stock fue ingresado al inventario correctamente."
    )

    /**
     * Default check icon; lineaCompraActualizada below also keeps the default, unlike most update
     * messages that switch to save.
     */
    fun lineaCompraAgregada() = exito(
        titulo  = "Línea agregada",
        mensaje = "La línea se agregó correctamente."
    )

    /**
     * deleteOutline marks the removed line.
     */
    fun lineaCompraEliminada() = exito(
        titulo  = "Línea eliminada",
        mensaje = "La línea fue eliminada correctamente.",
        icono   = OverlayIcon.Vector(AppIcons.deleteOutline)
    )

    /**
     * The text states the effect of the adjustment, lowering the amount still owed to the
     * supplier, not just that it was saved.
     */
    fun ajusteCompraRegistrado() = exito(
        titulo  = "Ajuste registrado",
        mensaje = "El ajuste del proveedor bajó lo que falta por pagar."
    )

    /**
     * Reverses ajusteCompraRegistrado; the text says the debt returned to its amount, and the icon
     * is deleteOutline.
     */
    fun ajusteCompraAnulado() = exito(
        titulo  = "Ajuste anulado",
        mensaje = "La deuda con el proveedor volvió a su monto.",
        icono   = OverlayIcon.Vector(AppIcons.deleteOutline)
    )

    /**
     * Keeps exito's default check icon rather than save, and its text is generic, so it names no
     * line or product.
     */
    fun lineaCompraActualizada() = exito(
        titulo  = "Línea actualizada",
        mensaje = "Los cambios se guardaron correctamente."
    )

    /**
     * Costos de una compra aplicados.
     *
     * [productosActualizados]        = número de productos cuyo costo de referencia se actualizó.
     * [lineasOmitidasPorFaltante]    = cuántos ítems se omitieron porque no llegaron.
     */
    fun costosAplicados(
        productosActualizados:        Int,
        lineasOmitidasPorFaltante: Int
    ): UiMessage {
        // The when takes the first matching branch, so the order of these checks decides which
        // text is chosen when more than one condition holds.
        val mensaje = when {
            // Checked first, so with no skipped lines this text is used whatever
            // productosActualizados is, including 0.
            lineasOmitidasPorFaltante == 0 ->
                "El costo de referencia de los productos se actualizó con el de esta compra."

            // Reached only when at least one line was skipped; with productosActualizados = 0 and
            // lineasOmitidasPorFaltante = 4 this branch is chosen and no count is shown.
            productosActualizados == 0 ->
                "Ningún ítem llegó, así que no se actualizó ningún costo de referencia."

            // Singular wording for exactly one skipped item; for example 5 and 1 give "Se
            // actualizaron 5 productos. 1 ítem no llegó y conserva su costo de referencia."
            lineasOmitidasPorFaltante == 1 ->
                "Se actualizaron $productosActualizados productos. " +
                        "1 ítem no llegó y conserva su costo de referencia."

            else ->
                "Se actualizaron $productosActualizados productos. " +
                        "$lineasOmitidasPorFaltante ítems no llegaron y conservan su costo de referencia."
        }
        // Whatever branch was chosen, the result is a standard exito message with the default
        // check icon; for example 3 and 2 give "Se actualizaron 3 productos. 2 ítems no llegaron y
        // conservan su costo de referencia." Negative counts are not rejected and fall into the
        // plural branch.
        return exito(titulo = "Costos aplicados", mensaje = mensaje)
    }

    /**
     * Costo de referencia actualizado.
     */
    fun costoReferenciaActualizado() = exito(
        titulo  = "Costo actualizado",
        mensaje = "El precio de costo de referencia se actualizó correctamente."
    )

    /**
     * Error al intentar actualizar el costo.
     */
    fun errorActualizarCosto(detalle: String) = UiMessage(
        text     = detalle,
        title    = "Error al actualizar costo",
        type     = OverlayType.ERROR,
        position = OverlayPosition.TOP_END,
        duration = OverlayDuration.XLONG,
        icon     = OverlayIcon.Vector(AppIcons.errorOutline)
    )

    // --------------------------------------------------------------------------
    // PRÉSTAMOS (documentos + abonos)
    // --------------------------------------------------------------------------

    fun prestamoRegistrado() = exito(
        titulo  = "Préstamo registrado",
        mensaje = "El préstamo se registró correctamente."
    )

    /**
     * Save icon, following the update pattern.
     */
    fun prestamoActualizado() = exito(
        titulo  = "Préstamo actualizado",
        mensaje = "Los datos del préstamo se actualizaron correctamente.",
        icono   = OverlayIcon.Vector(AppIcons.save)
    )

    /**
     * Annulling a loan uses deleteOutline, like the other annulments in this object.
     */
    fun prestamoAnulado() = exito(
        titulo  = "Préstamo anulado",
        mensaje = "El préstamo fue anulado correctamente.",
        icono   = OverlayIcon.Vector(AppIcons.deleteOutline)
    )

    /**
     * The block icon, also used by propiedadDesactivada, marks the loan as uncollectable; it is
     * still styled as a success through exito.
     */
    fun prestamoIncobrable() = exito(
        titulo  = "Marcado como incobrable",
        mensaje = "El préstamo quedó marcado como incobrable.",
        icono   = OverlayIcon.Vector(AppIcons.block)
    )

    /**
     * lockOpen marks the loan as active again, the same icon used for other reactivations.
     */
    fun prestamoReactivado() = exito(
        titulo  = "Préstamo reactivado",
        mensaje = "El préstamo volvió a estar activo.",
        icono   = OverlayIcon.Vector(AppIcons.lockOpen)
    )

    /**
     * Default check icon for a recorded payment on a loan.
     */
    fun abonoPrestamoRegistrado() = exito(
        titulo  = "Abono registrado",
        mensaje = "El abono se registró correctamente."
    )

    /**
     * Annulling a loan payment mirrors pagoCompraAnulado: deleteOutline icon, success styling.
     */
    fun abonoPrestamoAnulado() = exito(
        titulo  = "Abono anulado",
        mensaje = "El abono fue anulado correctamente.",
        icono   = OverlayIcon.Vector(AppIcons.deleteOutline)
    )

    // --------------------------------------------------------------------------
    // PROPIEDADES DE PRODUCTOS
    // --------------------------------------------------------------------------

    fun propiedadCreada() = exito(
        titulo  = "Propiedad creada",
        mensaje = "Se registró correctamente la propiedad",
        icono   = OverlayIcon.Vector(AppIcons.tune)
    )

    /**
     * Save icon for the update, as in the other modules.
     */
    fun propiedadActualizada() = exito(
        titulo  = "Propiedad actualizada",
        mensaje = "Los cambios se guardaron correctamente",
        icono   = OverlayIcon.Vector(AppIcons.save)
    )

    /**
     * The block icon marks the deactivation; the text points the user to the property menu to
     * reactivate it.
     */
    fun propiedadDesactivada() = exito(
        titulo  = "Propiedad desactivada",
        mensaje = "La propiedad quedó inactiva. Puedes reactivarla desde su menú.",
        icono   = OverlayIcon.Vector(AppIcons.block)
    )

    /**
     * lockOpen for reactivation, reversing propiedadDesactivada.
     */
    fun propiedadReactivada() = exito(
        titulo  = "Propiedad reactivada",
        mensaje = "La propiedad está activa de nuevo.",
        icono   = OverlayIcon.Vector(AppIcons.lockOpen)
    )

    /**
     * Text says the deletion is permanent, yet the icon is deleteOutline, the one used for
     * non-permanent deletions elsewhere, not the deleteForever used by
     * proveedorEliminadoFisicamente.
     */
    fun propiedadEliminada() = exito(
        titulo  = "Propiedad eliminada",
        mensaje = "La propiedad fue eliminada permanentemente.",
        icono   = OverlayIcon.Vector(AppIcons.deleteOutline)
    )

    // --------------------------------------------------------------------------
    // EMPLEADOS
    // --------------------------------------------------------------------------

    fun empleadoCreado() = exito(
        titulo  = "Empleado registrado",
        mensaje = "El empleado se registró correctamente."
    )

    /**
     * Update pattern: save icon from the argument, the rest from exito.
     */
    fun empleadoActualizado() = exito(
        titulo  = "Empleado actualizado",
        mensaje = "Los datos del empleado se actualizaron correctamente.",
        icono   = OverlayIcon.Vector(AppIcons.save)
    )

    /**
     * lockOpen for reactivation, paired with the lock of empleadoSuspendido.
     */
    fun empleadoReactivado() = exito(
        titulo  = "Empleado reactivado",
        mensaje = "El empleado fue reactivado correctamente.",
        icono   = OverlayIcon.Vector(AppIcons.lockOpen)
    )

    /**
     * Suspension uses the lock icon and stays a success overlay.
     */
    fun empleadoSuspendido() = exito(
        titulo  = "Empleado suspendido",
        mensaje = "El empleado fue suspendido correctamente.",
        icono   = OverlayIcon.Vector(AppIcons.lock)
    )

    /**
     * Built directly instead of through exito so it can be a WARNING while keeping TOP_END and
     * LONG; it sets no compactPosition, so the UiMessage default applies on compact screens.
     */
    fun empleadoDadoDeBaja() = UiMessage(
        text     = "El empleado fue dado de baja del sistema.",
        title    = "Empleado dado de baja",
        type     = OverlayType.WARNING,
        position = OverlayPosition.TOP_END,
        duration = OverlayDuration.LONG,
        icon     = OverlayIcon.Vector(AppIcons.deleteOutline)
    )

    /**
     * The text warns that the temporary password is shown only once; the message itself does not
     * carry the password.
     */
    fun accesoEmpleadoConcedido() = exito(
        titulo  = "Acceso concedido",
        mensaje = "El usuario fue creado. La contraseña temporal se muestra solo esta vez."
    )

    /**
     * Lock icon; todasLasSesionesCerradas below uses the same icon, and only the text tells one
     * session from all sessions.
     */
    fun sesionCerrada() = exito(
        titulo  = "Sesión cerrada",
        mensaje = "La sesión fue cerrada correctamente.",
        icono   = OverlayIcon.Vector(AppIcons.lock)
    )

    /**
     * Confirmación corta tras guardar los roles y permisos de un empleado.
     */
    fun rolesActualizados() = UiMessage(
        text     = "Los roles y permisos del empleado fueron guardados correctamente.",
        title    = "Permisos actualizados",
        type     = OverlayType.SUCCESS,
        position = OverlayPosition.TOP_END,
        duration = OverlayDuration.SHORT,
        icon     = OverlayIcon.Vector(AppIcons.checkCircle)
    )

    /**
     * Same lock icon and success styling as sesionCerrada.
     */
    fun todasLasSesionesCerradas() = exito(
        titulo  = "Sesiones cerradas",
        mensaje = "Todas las sesiones activas fueron cerradas.",
        icono   = OverlayIcon.Vector(AppIcons.lock)
    )

    /**
     * Save icon for the user's own profile data.
     */
    fun perfilActualizado() = exito(
        titulo  = "Perfil actualizado",
        mensaje = "Tus datos personales se actualizaron correctamente.",
        icono   = OverlayIcon.Vector(AppIcons.save)
    )

    /**
     * The image icon marks the profile photo change, and it is the only message here that uses it.
     */
    fun fotoPerfilActualizada() = exito(
        titulo  = "Foto actualizada",
        mensaje = "Tu foto de perfil se actualizó correctamente.",
        icono   = OverlayIcon.Vector(AppIcons.image)
    )

    /**
     * No icon argument, so the password change shows exito's default check.
     */
    fun contrasenaActualizada() = exito(
        titulo  = "Contraseña actualizada",
        mensaje = "Tu contraseña fue cambiada correctamente."
    )

    /**
     * Uses the sync icon of sincronizacionInfo but goes through exito, so it is a LONG success
     * message with a title, not the SHORT INFO overlay.
     */
    fun usuarioSincronizado() = exito(
        titulo  = "Usuario sincronizado",
        mensaje = "Tus permisos y configuración fueron actualizados correctamente.",
        icono   = OverlayIcon.Vector(AppIcons.sync)
    )
    /**
     * Built directly like advertencia, with the TOP compact position, but it uses LONG instead of
     * XLONG and fixed text with the cloudOff icon.
     */
    fun sinConexion() = UiMessage(
        text            = "Revisa tu conexión e inténtalo de nuevo.",
        title           = "Parece que no hay internet",
        type            = OverlayType.WARNING,
        compactPosition = OverlayPosition.TOP,
        position        = OverlayPosition.TOP_END,
        duration        = OverlayDuration.LONG,
        icon            = OverlayIcon.Vector(AppIcons.cloudOff)
    )
    // Apertura Caja
    fun aperturaCajaAbierta() = exito(
        titulo  = "Turno abierto",
        mensaje = "El turno de caja se abrió correctamente.",
        icono   = OverlayIcon.Vector(AppIcons.lockOpen)
    )

    /**
     * Lock for closing a shift, paired with lockOpen in aperturaCajaAbierta.
     */
    fun aperturaCajaCerrada() = exito(
        titulo  = "Turno cerrado",
        mensaje = "El turno de caja se cerró correctamente.",
        icono   = OverlayIcon.Vector(AppIcons.lock)
    )

    /**
     * Pausing uses the same lock icon as closing, so only the title and text distinguish a paused
     * shift from a closed one.
     */
    fun aperturaCajaPausada() = exito(
        titulo  = "Turno pausado",
        mensaje = "El turno fue pausado. Puedes reanudarlo cuando lo necesites.",
        icono   = OverlayIcon.Vector(AppIcons.lock)
    )

    /**
     * lockOpen matches the opening message, so resuming and opening differ only in title and text.
     */
    fun aperturaCajaReanudada() = exito(
        titulo  = "Turno reanudado",
        mensaje = "El turno de caja está activo nuevamente.",
        icono   = OverlayIcon.Vector(AppIcons.lockOpen)
    )

}
