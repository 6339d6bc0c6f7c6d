/*
 * Renders the rows and cards of an inventory count review in Jetpack Compose, working from
 * ConteoItemResponse items and their ConteoRegistroResponse records. grupoRevision sorts an item
 * into finished, not started or in count from its estado and records. ConteoItemFila uses that
 * group to choose between a Contar button and the result rows built by ResultadoTerminado and
 * EtiquetaResultado, while ConteoItemEnConteoCard shows an item under count with its running total
 * and an inline table of records. Both pass ConteoItemContexto flags and ConteoItemAcciones
 * callbacks down to MenuItem and the record buttons, so operable, bloqueado and enAccion decide
 * what is shown and enabled. The caller owns the open state of the records table, and the options
 * menu keeps its own remembered open flag.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.mas
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoItemResponse
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoRegistroResponse
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.model.ConteoItemEstado
import com.gartadex.TiendaAppSaaS.feature.inventario.domain.textoCantidad
import com.gartadex.TiendaAppSaaS.feature.producto.ui.ProductoMiniatura
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.SubtleTag
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.TNUM
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDropdownMenu
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppOutlinedButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTonalButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip

/** Fuera de "EN_CONTEO" el item está terminado; dentro, sin registros aún no se empezó a contar. */
fun ConteoItemResponse.grupoRevision(): GrupoRevision = when {
    // The estado check comes first, so an item in any other estado is TERMINADOS even with no
    // records; for example, estado CUADRADO with null registros gives TERMINADOS.
    estado != "EN_CONTEO" -> GrupoRevision.TERMINADOS
    // Only reached for EN_CONTEO, and a null list and an empty list both count as not started.
    registros.isNullOrEmpty() -> GrupoRevision.SIN_EMPEZAR
    else -> GrupoRevision.EN_CONTEO
}

/**
 * Falls back to the product id when the name is null, so id 7 gives "Producto #7".
 */
private fun ConteoItemResponse.nombre(): String = productoNombre ?: "Producto #$productoId"

/**
 * Folds every record's cantidadBase into an accumulator with mas, starting from Decimal.ZERO. A
 * null list or a null cantidadBase contributes Decimal.ZERO, so an item with no records yields
 * Decimal.ZERO.
 */
private fun ConteoItemResponse.totalContado(): Decimal =
    (registros.orEmpty()).fold(Decimal.ZERO) { acc, r -> acc.mas(r.cantidadBase ?: Decimal.ZERO) }

/**
 * Compact row for one item: thumbnail, name, a detail line and, on the right, a Contar button or a
 * result tag, followed by the options menu. Any item outside SIN_EMPEZAR takes the
 * ResultadoTerminado and EtiquetaResultado path, including an EN_CONTEO item that already has
 * records.
 */
@Composable
fun ConteoItemFila(
    item: ConteoItemResponse,
    thumb: String?,
    ctx: ConteoItemContexto,
    acciones: ConteoItemAcciones,
    modifier: Modifier = Modifier,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // Computed once and reused for both the detail line and the trailing control, so the two
    // always agree.
    val sinEmpezar = item.grupoRevision() == GrupoRevision.SIN_EMPEZAR
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = Dimens.spaceSmall),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        ProductoMiniatura(item.nombre(), thumb)
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            AppText(
                item.nombre(), style = ty.bodySmall, color = cs.onSurface, fontWeight = FontWeight.SemiBold,
                maxLines = 1, overflow = TextOverflow.Ellipsis,
            )
            // Without a product code only "Sin registros" shows; with one, the code and that text
            // are joined by three spaces.
            if (sinEmpezar) AppText(
                listOfNotNull(item.productoCodigo, "Sin registros").joinToString("   "),
                style = ty.labelSmall, color = cs.onSurfaceVariant, maxLines = 1,
            ) else ResultadoTerminado(item, ctx.esBorrador)
        }
        // The spinner is added next to the other controls, not in place of them, while an action
        // for this item runs.
        if (ctx.enAccion) AppCircularProgressIndicator(Modifier.size(16.dp), strokeWidth = Dimens.progressStroke)
        // Sin registros: botón para empezar a contar; en los demás grupos, la etiqueta del resultado.
        if (sinEmpezar) {
            // Hidden entirely when the context is not operable. When operable it stays visible but
            // is disabled while bloqueado, and a tap calls onRegistro.
            if (ctx.operable) AppTonalButton(onClick = acciones.onRegistro, enabled = !ctx.bloqueado) { AppText("Contar") }
        } else {
            EtiquetaResultado(item)
        }
        // MenuItem draws nothing when no option applies to this item.
        MenuItem(item, ctx, acciones)
    }
}

// Result row of a finished count item: system and counted quantities, the time
// of the count and, for drafts, whether the item locks the stock.
@Composable
private fun ResultadoTerminado(item: ConteoItemResponse, esBorrador: Boolean) {
    val cs = AppTheme.colorScheme
    val estiloNum = AppTheme.typography.labelSmall.merge(TNUM)
    Row(
        horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceMedium),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The system quantity is left out when the response has none.
        item.cantidadSistema?.let {
            AppText("Sistema ${it.textoCantidad()}", color = cs.onSurfaceVariant, maxLines = 1, style = estiloNum)
        }
        // Prefers the server's cantidadContada and only falls back to the records' total when it
        // is null; the sample item with cantidadContada 52 shows 52 whatever its records hold.
        AppText("Contado ${(item.cantidadContada ?: item.totalContado()).textoCantidad()}",
            color = cs.onSurfaceVariant, maxLines = 1, style = estiloNum)
        // takeIf drops the time when fechaFinConteo is null or has no T, so "a las" never appears
        // with an empty time.
        horaRegistro(item.fechaFinConteo).takeIf { it.isNotEmpty() }?.let { hora ->
            AppText("a las $hora", color = cs.onSurfaceVariant, maxLines = 1, style = estiloNum)
        }
    }

    // Solo en borradores cuyo item no esta AJUSTADO se indica si el item
    // bloquea el stock o si queda liberado para venta.
    if (esBorrador && item.estado != "AJUSTADO") {
        // ConteoItemEstado.bloqueaStock decides from the estado which of the two triples is
        // destructured into text, icon and tint.
        val (texto, icono, color) = ConteoItemEstado.bloqueaStock(item.estado).let { bloqueado ->
            if (bloqueado) Triple("Bloqueado hasta confirmar", AppIcons.Lock, cs.error)
            else Triple("Liberado para venta", AppIcons.LockOpen, cs.successGreen)
        }
        // This second Row is emitted into the caller's Column, so it sits on its own line below
        // the quantities.
        Row(
            horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceSmall),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The icon has no content description; the text next to it carries the meaning.
            AppIcon(icon = icono, contentDescription = null, modifier = Modifier.size(12.dp), tint = color)
            AppText(texto, color = color, fontWeight = FontWeight.SemiBold, maxLines = 1,
                style = AppTheme.typography.labelSmall)
        }
    }
}

/**
 * Picks exactly one tag and checks AJUSTADO before the difference, so an adjusted item with
 * diferencia 7 still reads Ajustado.
 */
@Composable
private fun EtiquetaResultado(item: ConteoItemResponse) {
    val cs = AppTheme.colorScheme
    val dif = item.diferencia
    when {
        item.estado == "AJUSTADO" ->
            SubtleTag("Ajustado", cs.primary.copy(alpha = 0.12f), cs.primary)
        // A missing diferencia is treated like zero; the sample with diferencia "0" reads Cuadró.
        dif == null || dif.signum() == 0 ->
            SubtleTag("Cuadró", cs.successGreen.copy(alpha = 0.12f), cs.successGreen)
        // Positive differences get an explicit plus sign in front of textoCantidad. Negative ones
        // use textoCantidad as it stands, with error colors, as with -4.
        dif.signum() > 0 ->
            SubtleTag("+${textoCantidad(dif)}", cs.successGreen.copy(alpha = 0.12f), cs.successGreen)
        else ->
            SubtleTag(textoCantidad(dif), cs.error.copy(alpha = 0.12f), cs.error)
    }
}

/**
 * Builds the overflow menu for an item and returns without drawing anything when the context is
 * not operable or no option applies. The two options need opposite values of enConteo, so at most
 * one of them is ever offered.
 */
@Composable
private fun MenuItem(item: ConteoItemResponse, ctx: ConteoItemContexto, acciones: ConteoItemAcciones) {
    val cs = AppTheme.colorScheme
    if (!ctx.operable) return

    val enConteo = item.estado == "EN_CONTEO"
    val opciones = buildList {
        // Solo se puede recontar lo que no está en conteo ni ya ajustado.
        if (!enConteo && item.estado != "AJUSTADO") {
            add(AppMenuOption("Recontar", acciones.onRecontar, icon = AppIcons.refresh))
        }
        if (enConteo && ctx.puedeQuitar) {
            add(AppMenuOption("Quitar de la revisión", acciones.onQuitar, icon = AppIcons.removeCircleOutline))
        }
    }
    if (opciones.isEmpty()) return

    Box(contentAlignment = Alignment.TopStart) {
        // The open flag is remembered after the early returns, so it exists only while the menu
        // trigger is drawn.
        var abierto by remember { mutableStateOf(false) }
        AppTooltip(text = "Más opciones") {
            // The trigger is disabled while bloqueado, so the menu cannot be opened then.
            IconButton(onClick = { abierto = true }, enabled = !ctx.bloqueado) {
                Icon(AppIcons.moreVert, contentDescription = "Más opciones", tint = cs.onSurfaceVariant)
            }
        }
        AppDropdownMenu(
            expanded = abierto,
            onDismiss = { abierto = false },
            // Cada opción cierra el menú antes de ejecutar su acción.
            options = opciones.map { option ->
                option.copy(
                    onClick = remember(option) {
                        {
                            // Closing first keeps the menu from staying open after the chosen
                            // action runs.
                            abierto = false
                            option.onClick()
                        }
                    }
                )
            }
        )
    }
}

/**
 * Card for an item under count: a header with name, last record and running total, a link that
 * toggles the records table, the table itself, and buttons bound to onRegistro and onTerminar. The
 * table is open according to registrosAbiertos and is flipped only through onAlternarRegistros, so
 * the caller owns that state.
 */
@Composable
fun ConteoItemEnConteoCard(
    item: ConteoItemResponse,
    thumb: String?,
    ctx: ConteoItemContexto,
    acciones: ConteoItemAcciones,
    registrosAbiertos: Boolean,
    onAlternarRegistros: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography

    // A null records list is treated as empty, which shows "0 registro(s)" and keeps the finish
    // button disabled.
    val registros = item.registros ?: emptyList()
    // Compares fechaRegistro as strings, with null treated as empty so undated records rank
    // lowest. For ISO timestamps in one format, string order follows time. Returns null when there
    // are no records, and on ties maxByOrNull keeps the first.
    val ultimo = registros.maxByOrNull { it.fechaRegistro ?: "" }

    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.medium)
            .background(cs.surfaceVariant.copy(alpha = 0.55f))
            .padding(Dimens.spaceLarge),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
    ) {
        // Cabecera: miniatura + datos ... cantidad grande a la derecha.
        Row(
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        ) {
            ProductoMiniatura(item.nombre(), thumb)

            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(2.dp),
            ) {
                AppText(
                    item.nombre(),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    fontWeight = FontWeight.SemiBold,
                    color = cs.onSurface,
                    style = ty.bodySmall,
                )
                // Keeps only the part of the name before the first space, or the whole name when
                // it has none. If both time and name are missing, the joined text is empty and
                // detalleUltimo becomes null rather than a bare "Último:".
                val detalleUltimo = ultimo?.let { u ->
                    val hora = horaRegistro(u.fechaRegistro)
                    val quien = u.registradoPorNombre?.substringBefore(' ')
                    listOfNotNull(hora.takeIf { it.isNotEmpty() }, quien).joinToString(", ")
                        .takeIf { it.isNotEmpty() }?.let { "Último: $it" }
                }
                AppText(
                    listOfNotNull(item.productoCodigo, detalleUltimo)
                        .joinToString("   "),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    color = cs.onSurfaceVariant,
                    style = ty.labelSmall,
                )
            }

            // Cantidad: numero grande es el dato hero; la etiqueta va debajo, subordinada.
            Column(horizontalAlignment = Alignment.End) {
                // The big figure is always the records' total from totalContado, never
                // cantidadContada, so it changes as records are added or removed.
                AppText(
                    textoCantidad(item.totalContado()),
                    color = cs.onSurface,
                    fontWeight = FontWeight.Bold,
                    style = ty.titleLarge.merge(TNUM),
                )
                // Without a unidadMedida the label is just "contadas".
                AppText(
                    listOfNotNull(item.unidadMedida, "contadas").joinToString(" "),
                    color = cs.onSurfaceVariant,
                    style = ty.labelSmall,
                )
            }

            if (ctx.enAccion) {
                AppCircularProgressIndicator(
                    modifier = Modifier.size(16.dp),
                    strokeWidth = Dimens.progressStroke,
                )
            }
            MenuItem(item, ctx, acciones)
        }

        // Enlace de registros: abre/cierra la tabla de abajo. Cualquier usuario ve el historial.
        Row(
            modifier = Modifier
                .clip(AppTheme.shapes.small)
                .clickable(onClick = onAlternarRegistros)
                .padding(horizontal = Dimens.spaceSmall, vertical = 2.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        ) {
            // Counts every record in the list, including those with no date or quantity.
            AppText(
                "${registros.size} registro(s)",
                color = cs.primary,
                fontWeight = FontWeight.SemiBold,
                style = ty.labelSmall,
            )
            // Indica el sentido del toggle: cerrado apunta al contenido (abajo),
            // abierto apunta hacia el enlace (arriba).
            AppIcon(
                if (registrosAbiertos) AppIcons.expandLess else AppIcons.expandMore,
                contentDescription = null,
                tint = cs.primary,
                modifier = Modifier.size(16.dp),
            )
        }

        // Tabla inline de registros, visible al abrir el enlace: Hora · Nombre · Cantidad · Acciones.
        if (registrosAbiertos) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(AppTheme.shapes.small)
                    .background(cs.surface)
                    .padding(horizontal = Dimens.spaceMedium, vertical = Dimens.spaceSmall),
                verticalArrangement = Arrangement.Top,
            ) {
                // Rows keep the order of the response, not the order used to pick ultimo, and a
                // divider goes only between rows.
                registros.forEachIndexed { index, reg ->
                    if (index > 0) AppDivider()
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(min = 32.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                    ) {
                        AppText(
                            horaRegistro(reg.fechaRegistro),
                            color = cs.onSurfaceVariant,
                            style = ty.labelSmall.merge(TNUM),
                        )
                        // A missing name shows as a dash.
                        AppText(
                            reg.registradoPorNombre ?: "—",
                            modifier = Modifier.weight(1f),
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            color = cs.onSurfaceVariant,
                            style = ty.labelSmall,
                        )
                        CantidadRegistro(reg)
                        // Everyone sees the table, but the delete button appears only when
                        // operable, and botonEliminarRegistro disables it while bloqueado.
                        if (ctx.operable) {
                            AppTooltip("Eliminar registro") {
                                ctx.botonEliminarRegistro(
                                    acciones = acciones,
                                    reg = reg,
                                    cs = cs
                                )
                            }
                        }
                    }
                }
            }
        }

        // Acciones operativas, solo si el item es operable; terminar requiere al menos un registro.
        if (ctx.operable) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                verticalAlignment = Alignment.Top,
            ) {
                AppOutlinedButton(
                    onClick = acciones.onRegistro,
                    modifier = Modifier.weight(1f),
                    enabled = !ctx.bloqueado,
                    content = agregarRegistroButtonContent)
                // Finish stays disabled until at least one record exists, and both buttons are
                // disabled while bloqueado.
                AppButton(
                    onClick = acciones.onTerminar,
                    modifier = Modifier.weight(1f),
                    enabled = !ctx.bloqueado && registros.isNotEmpty(),
                    content = terminarButtonContent)
            }
        }

    }
}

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
    // A record counts as a presentation record only when it has both a presentacionId and a base
    // quantity; one with presentacionId but no base shows no conversion.
    val enPresentacion = reg.presentacionId != null && base != null

    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
        // Shows cantidadPresentacion when present, else cantidadBase, else a dash, then the
        // presentation name if there is one. A sample with presentation caja, cantidad 2 and base
        // 24 reads "2 caja", then the arrow and "24 und".
        AppText(
            text = "${(reg.cantidadPresentacion ?: base)?.textoCantidad() ?: "—"}${reg.presentacionNombre?.let { " $it" } ?: ""}",
            style = estilo, color = colors.onSurface, fontWeight = FontWeight.SemiBold, maxLines = 1,
        )
        // base is checked again here so it can be used as non-null inside the block.
        if (enPresentacion && base != null) {
            // Equivalencia en unidad base.
            AppIcon(AppIcons.arrowForward, null, modifier = Modifier.size(12.dp), tint = colors.onSurfaceVariant)
            // Falls back to the word "base" when the record has no base unit abbreviation.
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
 * Builds a sample record. A presentation name also sets presentacionId to 9 and unidadAbreviatura
 * to that same name. hora becomes the time part of fechaRegistro, so horaRegistro returns it
 * unchanged. base and cantidad are parsed into Decimal from the given strings.
 */
fun registroEjemplo(
    id: Long,
    hora: String,
    quien: String,
    base: String,
    presentacion: String? = null,
    cantidad: String? = null,
) = ConteoRegistroResponse(
    id = id, productoId = 1L, productoNombre = "Tienda principal",
    presentacionId = if (presentacion != null) 9L else null, presentacionNombre = presentacion,
    unidadAbreviatura = presentacion, unidadBaseAbreviatura = "und",
    cantidadPresentacion = cantidad?.let { Decimal(it) }, cantidadBase = Decimal(base),
    registradoPorNombre = quien,
    fechaRegistro = "2026-11-05T$hora:00",
)

/**
 * Builds a sample item whose productoId equals id and whose code is COD- followed by id, so id 4
 * gives COD-4. Numeric strings become Decimal, and a null hora leaves fechaFinConteo null so no
 * time is shown.
 */
fun itemEjemplo(
    id: Long,
    nombre: String,
    estado: String,
    registros: List<ConteoRegistroResponse> = emptyList(),
    cantidadSistema: String? = null,
    cantidadContada: String? = null,
    diferencia: String? = null,
    hora: String? = null,
) = ConteoItemResponse(
    id = id, productoId = id, productoNombre = nombre, productoCodigo = "COD-$id",
    unidadMedida = "und", estado = estado,
    cantidadSistema = cantidadSistema?.let { Decimal(it) }, cantidadContada = cantidadContada?.let { Decimal(it) },
    diferencia = diferencia?.let { Decimal(it) }, fechaFinConteo = hora?.let { "2026-11-05T$it:00" },
    registros = registros,
)

// Sample rows in each count state, shared by the light and dark previews.
@Composable
internal fun ItemsEjemplo() {
    // The three sample records are shared, and take(1) and take(2) reuse prefixes of the same
    // list.
    val registros = listOf(
        registroEjemplo(1L, "09:05", "Admin Desktop", "8"),
        registroEjemplo(2L, "09:10", "Admin Desktop", "12"),
        registroEjemplo(3L, "09:20", "Admin Desktop", "10"),
    )
    Column(
        modifier = Modifier
            .width(500.dp)
            .padding(Dimens.spaceLarge),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
    ) {
        // Card with all three records and the table open.
        ConteoItemEnConteoCard(
            item = itemEjemplo(
                id = 2,
                "Sopa instantánea camarón",
                "EN_CONTEO",
                registros = registros
            ),
            null,
            ConteoItemContexto(),
            ConteoItemAcciones(),
            true,
            remember { {} }
        )
        // Card with a single record and the table closed; with bloqueado set, the buttons and menu
        // trigger it draws are disabled.
        ConteoItemEnConteoCard(
            item = itemEjemplo(
                id = 3,
                "Detergente en polvo 1kg",
                "EN_CONTEO",
                registros = registros.take(1)
            ),
            null,
            ConteoItemContexto(bloqueado = true),
            ConteoItemAcciones(),
            false,
            remember { {} }
        )
        // EN_CONTEO with no records, so the row takes the SIN_EMPEZAR path.
        ConteoItemFila(
            item = itemEjemplo(1, "Coca-Cola 600ml", "EN_CONTEO"),
            null,
            ConteoItemContexto(),
            ConteoItemAcciones(),
        )
        // diferencia 0 yields the Cuadró tag.
        ConteoItemFila(
            item = itemEjemplo(
                id = 4,
                "Azúcar blanca 5lb",
                "CUADRADO",
                registros = registros.take(2),
                cantidadSistema = "27",
                cantidadContada = "27",
                diferencia = "0",
                hora = "09:14"
            ),
            null,
            ConteoItemContexto(),
            ConteoItemAcciones(),
        )
        // cantidadContada 52 is shown instead of the records' own total, and diferencia -4 gives
        // the error-colored tag.
        ConteoItemFila(
            item = itemEjemplo(
                id = 5,
                "Aceite vegetal 800ml",
                "CON_DIFERENCIA",
                registros = registros,
                cantidadSistema = "56",
                cantidadContada = "52",
                diferencia = "-4",
                hora = "09:20"
            ),
            null,
            ConteoItemContexto(),
            ConteoItemAcciones(),
        )
        // AJUSTADO wins over the positive diferencia, and the estado alone already skips the lock
        // line.
        ConteoItemFila(
            item = itemEjemplo(
                id = 6,
                "Papel higiénico x4",
                "AJUSTADO",
                registros = registros.take(2),
                cantidadSistema = "20",
                cantidadContada = "27",
                diferencia = "7",
                hora = "09:30"
            ),
            null,
            ConteoItemContexto(esBorrador = false),
            ConteoItemAcciones(),
        )
    }
}

/**
 * Light preview sized 540 by 900 dp.
 */
@Preview(name = "Ítems de la revisión", widthDp = 540, heightDp = 900)
@Composable
private fun ConteoItemFilaPreview() {
    TiendaAppSaaSTheme { }
}

/**
 * Same size, with ThemeMode.DARK passed through modo.
 */
@Preview(name = "Ítems de la revisión oscuro", widthDp = 540, heightDp = 900)
@Composable
private fun ConteoItemFilaOscuroPreview() {
    TiendaAppSaaSTheme(modo = ThemeMode.DARK) { }
}

// Lectura y escritura del estado abierto/cerrado del menú del ítem.
private fun leerAbierto(abierto: MutableState<Boolean>): Boolean = abierto.value

/**
 * Writing the state's value is what makes its readers recompose.
 */
private fun escribirAbierto(abierto: MutableState<Boolean>, valor: Boolean) {
    abierto.value = valor
}

/**
 * 18 dp overflow icon with "Opciones" as its content description.
 */
@Composable
private fun ConteoItemContexto.iconoMenuOpciones(cs: ColorScheme) {
    AppIcon(AppIcons.MoreVert, "Opciones", Modifier.size(18.dp), cs.onSurfaceVariant)
}

/**
 * Icon button that sets the passed open state to true. Its click lambda is remembered once without
 * keys, and the button is disabled while bloqueado.
 */
@Composable
private fun ConteoItemContexto.botonMenuOpciones(abierto: MutableState<Boolean>, cs: ColorScheme) {
    // Abre el menú de opciones del ítem.
    val onClick = remember { { escribirAbierto(abierto, true) } }
    AppIconButton(onClick = onClick, enabled = !bloqueado) { iconoMenuOpciones(cs) }
}

/**
 * Closes the menu through the shared state before running the option's own action, the same order
 * MenuItem uses.
 */
private fun AppMenuOption.cerrarYEjecutar(abierto: MutableState<Boolean>) {
    escribirAbierto(abierto, false)
    onClick()
}

/**
 * 16 dp trash icon whose content description names the action.
 */
@Composable
private fun iconoEliminarRegistro(cs: ColorScheme) {
    AppIcon(AppIcons.DeleteOutline, "Eliminar registro", Modifier.size(16.dp), cs.onSurfaceVariant)
}

@Composable
private fun ConteoItemContexto.botonEliminarRegistro(
    acciones: ConteoItemAcciones,
    reg: ConteoRegistroResponse,
    cs: ColorScheme,
) {
    // Keyed on acciones and reg, so a new lambda is made when either changes; it passes this
    // record to onEliminarRegistro.
    val onClick = remember(acciones, reg) { { acciones.onEliminarRegistro(reg) } }
    // Disabled while bloqueado, like the other controls of the item.
    AppIconButton(onClick = onClick, enabled = !bloqueado) { iconoEliminarRegistro(cs) }
}
