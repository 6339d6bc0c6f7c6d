package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoItemResponse
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoRegistroResponse
import com.gartadex.TiendaAppSaaS.feature.inventario.domain.textoCantidad
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.TNUM
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/**
 * Cantidad de un registro del historial; si se registró en una presentación, muestra además su
 * equivalencia en unidad base.
 */
@Composable
private fun CantidadRegistro(reg: ConteoRegistroResponse) {
    val colors = AppTheme.colorScheme
    // Cifras tabulares para alinear los números.
    val estilo = AppTheme.typography.labelSmall.merge(TNUM)
    val base = reg.cantidadBase
    // The arrow and base equivalence appear only when the record was taken in a presentation and
    // also carries a base quantity.
    val enPresentacion = reg.presentacionId != null && base != null

    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
        // Shows the presentation quantity, else the base quantity, else "—"; the presentation name
        // is appended with a leading space only when present.
        AppText(
            text = "${(reg.cantidadPresentacion ?: base)?.textoCantidad() ?: "—"}${reg.presentacionNombre?.let { " $it" } ?: ""}",
            style = estilo, color = colors.onSurface, fontWeight = FontWeight.SemiBold, maxLines = 1,
        )
        // The repeated base check lets base be used as non-null below.
        if (enPresentacion && base != null) {
            // Equivalencia en unidad base.
            AppIcon(AppIcons.arrowForward, null, modifier = Modifier.size(12.dp), tint = colors.onSurfaceVariant)
            // Falls back to the literal "base" when there is no unit abbreviation.
            AppText(
                text = "${base.textoCantidad()} ${reg.unidadBaseAbreviatura ?: "base"}",
                style = estilo, color = colors.onSurfaceVariant, maxLines = 1,
            )
        }
    }
}

// ----- Previews --------------------------------------------------------------------------------------

/** Hora "HH:mm" de una fecha ISO; vacío si no la hay. */
fun horaRegistro(fechaIso: String?): String = fechaIso?.substringAfter('T', "")?.take(5).orEmpty()

/**
 * presentacionId is set only when a presentation is given, so only those records show the base
 * equivalence; hora "HH:mm" becomes an ISO timestamp with seconds 00.
 */
fun registroEjemplo(
    id: Long,
    hora: String,
    quien: String,
    base: String,
    presentacion: String? = null,
    cantidad: String? = null,
) = ConteoRegistroResponse(
    id = id, itemConteoId = 1L, productoId = 1L, productoNombre = "Tienda principal",
    presentacionId = if (presentacion != null) 9L else null, presentacionNombre = presentacion,
    presentacionAbreviatura = presentacion, unidadBaseAbreviatura = "und",
    cantidadPresentacion = cantidad?.let { Decimal(it) }, cantidadBase = Decimal(base),
    usuarioNombre = quien,
    fecha = "2026-11-05T$hora:00",
)

/**
 * Numeric arguments left null stay null in the response; fin "HH:mm" becomes an ISO timestamp, and
 * productoId and the code both derive from id.
 */
fun itemEjemplo(
    id: Long,
    nombre: String,
    estado: String,
    registros: List<ConteoRegistroResponse> = emptyList(),
    sistema: String? = null,
    contada: String? = null,
    diferencia: String? = null,
    fin: String? = null,
) = ConteoItemResponse(
    id = id, productoId = id, productoNombre = nombre, productoCodigo = "COD-$id",
    unidadBaseAbreviatura = "und", estado = estado,
    sistemaSnapshot = sistema?.let { Decimal(it) }, contadaTotal = contada?.let { Decimal(it) },
    diferencia = diferencia?.let { Decimal(it) }, finalizadoEn = fin?.let { "2026-11-05T$it:00" },
    registros = registros,
)

@AppPreviews
@Composable
private fun ItemsEjemplo() {
    // The third record is taken in a presentation: 1 Caja, shown with its equivalence of 25 in
    // base units.
    val registros = listOf(
        registroEjemplo(1, "08:14", "Carlos Ruiz", base = "24"),
        registroEjemplo(2, "08:31", "Elena Soto", base = "3"),
        registroEjemplo(3, "09:02", "Carlos Ruiz", base = "25", presentacion = "Caja", cantidad = "1"),
    )
    AppSurface(color = AppTheme.colorScheme.surface) {
        Column(verticalArrangement = Arrangement.spacedBy(Dimens.space)) {
            // diferencia is contado minus sistema: 40 − 12 = +28.
            ConteoItemFila(
                nombre = "Comida para gato Premium 18kg (Saco)", codigo = "COD-6234",
                estado = ConteoEstado.DISCREPANCIA, sistema = "12", contado = 40.0, diferencia = "+28", unidad = "und",
                responsable = "Carlos Ruiz", actualizada = hora(fechaIso = "2026-11-05T09:02:28Z"), moneda = "S/",
                editable = true, onMenos = {}, onMas = {}, onEditarContado = {}, onEliminar = {},
            )
            ConteoItemFila(
                nombre = "Comida para perro Premium 18kg (Saco)", codigo = "COD-6535",
                estado = ConteoEstado.OK, sistema = "8", contado = 8.0, diferencia = "0", unidad = "bls",
                responsable = "Elena Soto", actualizada = hora(fechaIso = "2026-11-05T07:48:10Z"), precio = "120.00", moneda = "S/",
                editable = true, onMenos = {}, onMas = {}, onEditarContado = {}, onEliminar = {},
            )
            ConteoItemFila(
                nombre = "Arena sanitaria 25kg", codigo = "COD-0953",
                estado = ConteoEstado.FALTANTE, sistema = "20", contado = 0.0, diferencia = "-20", unidad = "bls",
                responsable = "admin@tienda.example", actualizada = hora(fechaIso = "2026-11-01T05:21:03Z"),
                editable = true, onMenos = {}, onMas = {}, onEditarContado = {}, onEliminar = {},
            )
            // Pending, non-editable row with no system, counted or update values.
            ConteoItemFila(
                nombre = "Collar antipulgas", codigo = "COD-9001",
                estado = ConteoEstado.PENDIENTE, responsable = "—", actualizada = null,
                editable = false, onMenos = {}, onMas = {}, onEditarContado = {}, onEliminar = {},
            )
            // Fractional count: 1.5 − 20 = −18.5, with the reconcile action enabled.
            ConteoItemFila(
                nombre = "Arena sanitaria 25kg", codigo = "COD-0953",
                estado = ConteoEstado.FRACCIONAL_1, sistema = "20", contado = 1.5, diferencia = "-18.5", unidad = "bls",
                responsable = "Carlos Ruiz", actualizada = hora(fechaIso = "2026-11-05T10:15:00Z"),
                reconciliable = true, onReconciliar = {},
                editable = true, onMenos = {}, onMas = {}, onEditarContado = {}, onEliminar = {},
            )
            // Same kind of row as the first, but with history records: 31 − 24 = +7.
            ConteoItemFila(
                nombre = "Comida para gato Premium 18kg (Saco)", codigo = "COD-6234",
                estado = ConteoEstado.DISCREPANCIA, sistema = "24", contado = 31.0, diferencia = "+7", unidad = "und",
                responsable = "Carlos Ruiz", actualizada = hora(fechaIso = "2026-11-05T09:02:28Z"), moneda = "S/",
                registros = registros, editable = true, onMenos = {}, onMas = {}, onEditarContado = {}, onEliminar = {},
            )
        }
    }
}
