package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.getSuccessGreen
import com.gartadex.TiendaAppSaaS.desktop.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.desktop.core.util.montoLinea
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppOutlinedButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover

private val SURTIDO_GRILLA_MAX_ALTO = 420.dp

@Composable
private fun SurtidoRepartidorDialog(
    combo: ComboUiModel,
    inicial: ComboLineaCarrito?,
    onDismiss: () -> Unit,
    onConfirmar: (ComboLineaCarrito) -> Unit,
) {
    val cs = MaterialTheme.colorScheme
    val ty = MaterialTheme.typography

    // Nivel elegido; al editar una línea arranca en el nivel de esa línea.
    val nivelSel = remember {
        // Starts on the level whose id matches the edited line's nivelDefaultId. If nothing
        // matches, the state starts null and puedeAvanzar stays false until a level row is
        // clicked.
        mutableStateOf(combo.niveles.firstOrNull { it.id == inicial?.nivelDefaultId })
    }
    // Cantidad de combos del nivel a vender.
    val comboCantidad = remember { mutableStateOf(1.0) }
    // Sección activa: false = elegir nivel y cantidad; true = repartir las figuras del nivel.
    val enReparto = rememberSaveable { mutableStateOf(false) }
    val nivel = nivelSel.value

    // Cantidades del nivel (figuraId -> qty); Double para soportar fraccionarios. Se rearma cada
    // vez que el nivel activo cambia. En una edición se precarga desde la línea existente.
    val cantidades = remember(nivel?.id) {
        mutableStateOf(
            nivel?.let { n ->
                if (inicial?.nivelDefaultId == n.id) inicial.figuras.associate { it.comboFiguraId to it.cantidad }
                else emptyMap()
            } ?: emptyMap()
        )
    }
    // Figura resaltada en la grilla (índice dentro del nivel).
    val figuraSel = remember(nivel?.id) { mutableStateOf<Int?>(null) }
    // Total repartido entre las figuras del nivel.
    val suma = remember(nivel, cantidades.value) {
        nivel?.figuras?.sumOf { (cantidades.value[it.id] ?: 0.0) } ?: 0.0
    }
    val minimoNivel = nivel?.cantidadMinima ?: 0.0
    val puedeSubir = nivel != null
    val tope = nivel?.topeCantidad ?: 0.0

    // The reparto Aceptar button and confirmar both depend on this, so a level whose figures never
    // reach cierra cannot be confirmed.
    val cierra = nivel != null && cierraReparto(suma, tope)
    // Only checks for a level and a positive quantity; bajoMinimo affects the counter's error
    // state and message.
    val puedeAvanzar = nivel != null && comboCantidad.value > 0
    val bajoMinimo = menorQueMinimo(comboCantidad.value, minimoNivel)
    // Arma la línea del nivel y la entrega solo cuando el reparto llena el tope.
    val confirmar = {
        if (nivel != null && cierra) {
            // armarLineaPorNivel may return null, and then onConfirmar is not called and the
            // dialog stays open.
            val linea = armarLineaPorNivel(combo, nivel.id, comboCantidad.value, cantidades.value)
            if (linea != null) onConfirmar(linea)
        }
    }
    val grilla = rememberLazyGridState()
    val focusRequester = remember { FocusRequester() }
    // Pide el foco al abrir para que los atajos de teclado lleguen al diálogo sin un click previo.
    LaunchedEffect(Unit) {
        // requestFocus throws if the requester is not yet attached to a focus node, so a failed
        // request is swallowed instead of crashing the dialog.
        runCatching { focusRequester.requestFocus() }
    }
    ComboDialogFrame(
        onDismiss = onDismiss,
    ) {
        // focusRequester comes before focusable so the request targets this node.
        // onPreviewKeyEvent sees keys before any child does.
        Column(
            modifier = Modifier
                .focusRequester(focusRequester)
                .focusable()
                .onPreviewKeyEvent(
                    onSurtidoRepartidorPesajeKey(
                        minimoNivel, puedeAvanzar, onDismiss, confirmar, enReparto, combo,
                        nivelSel, comboCantidad, nivel, figuraSel, puedeSubir, cantidades
                    )
                ),
        ) {
            // The back arrow appears only during reparto. Going back keeps nivelSel and cantidades
            // because they are remembered outside both sections.
            EncabezadoSurtido(
                combo = combo,
                nivel = if (enReparto.value) nivel?.nombre else null,
                onRegresar = if (enReparto.value) {
                    { enReparto.value = false }
                } else null,
                onCerrar = onDismiss,
            )
            if (!enReparto.value) {
                // Sección 1: elegir el nivel y cuántos vender.
                AppText(
                    "Elige un nivel y cuántos vender",
                    modifier = Modifier.padding(start = 16.dp, top = 4.dp, bottom = 6.dp),
                    style = ty.labelMedium,
                    color = cs.onSurfaceVariant,
                )
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(max = 250.dp)
                        .padding(horizontal = 12.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    combo.niveles.forEach { n ->
                        val elegido = nivelSel.value?.id == n.id
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clip(AppTheme.shapes.large)
                                .background(if (elegido) cs.primaryContainer else cs.surfaceContainerLow)
                                .border(
                                    if (elegido) 2.dp else 1.dp,
                                    if (elegido) cs.primary else cs.outlineVariant,
                                    AppTheme.shapes.large
                                )
                                .appHover()
                                .clickable {
                                    // Changing the selection re-keys cantidades and figuraSel,
                                    // clearing any reparto already entered.
                                    nivelSel.value = n
                                }
                                .padding(horizontal = 12.dp, vertical = 10.dp),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(10.dp),
                        ) {
                            Column(Modifier.weight(1f)) {
                                AppText(
                                    n.nombre, fontWeight = FontWeight.SemiBold,
                                    color = if (elegido) cs.onPrimaryContainer else cs.onSurface,
                                    maxLines = 1, overflow = TextOverflow.Ellipsis,
                                    style = ty.bodyLarge
                                )
                                AppText(
                                    "${n.figuras.size} productos, llena ${formatCantidad(n.topeCantidad)}",
                                    color = if (elegido) cs.onPrimaryContainer.copy(alpha = 0.8f)
                                    else cs.onSurfaceVariant,
                                    style = ty.labelSmall
                                )
                            }
                            AppText(
                                formatCurrencyWithSymbol(n.precioVenta),
                                fontWeight = FontWeight.Bold,
                                color = if (elegido) cs.onPrimaryContainer else cs.primary,
                                style = ty.titleMedium
                            )
                        }
                    }
                }
                // Contador de cantidad centrado con el subtotal a la derecha.
                Box(
                    Modifier
                        .fillMaxWidth()
                        .padding(start = 16.dp, end = 16.dp, top = 10.dp, bottom = 2.dp)
                ) {
                    Box(Modifier.align(Alignment.Center)) {
                        val qtyActual = comboCantidad.value
                        // When esVentaMenor(minimoNivel) is true, the menudeo helpers set the
                        // step. Otherwise the step is 1 and minus stops at 0.0, which disables
                        // Aceptar.
                        Contador(
                            qty = qtyActual,
                            onMenos = {
                                if (esVentaMenor(minimoNivel))
                                    comboCantidad.value =
                                        cantidadMenudeoDec(comboCantidad.value)
                                else
                                    comboCantidad.value = maxOf(0.0, comboCantidad.value - 1)
                            },
                            onMas = {
                                if (esVentaMenor(minimoNivel))
                                    comboCantidad.value =
                                        cantidadMenudeoInc(comboCantidad.value)
                                else
                                    comboCantidad.value = comboCantidad.value + 1
                            },
                            error = bajoMinimo,
                        )
                    }
                    Column(
                        Modifier.align(Alignment.CenterEnd),
                        horizontalAlignment = Alignment.End,
                    ) {
                        AppText(
                            "Subtotal",
                            style = ty.labelSmall,
                            color = cs.onSurfaceVariant
                        )
                        // With no level chosen, the price falls back to 0.0, so the subtotal reads
                        // as zero.
                        AppText(
                            formatCurrencyWithSymbol(
                                montoLinea(
                                    nivel?.precioVenta ?: 0.0,
                                    comboCantidad.value,
                                )
                            ),
                            fontWeight = FontWeight.Bold,
                            color = cs.primary, style = ty.titleMedium
                        )
                    }
                }
                // Requires a level so the message can quote nivel.cantidadMinima.
                if (bajoMinimo && nivel != null) {
                    AppText(
                        "La venta mínima de este nivel es ${formatCantidad(nivel.cantidadMinima)}.",
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(start = 16.dp, end = 16.dp, top = 6.dp),
                        style = ty.labelSmall, color = cs.error,
                        textAlign = androidx.compose.ui.text.style.TextAlign.Center
                    )
                }
                // The onClick repeats the puedeAvanzar check so a click racing a state change
                // cannot open reparto without a level.
                AppButton(
                    onClick = {
                        if (puedeAvanzar) enReparto.value = true
                    }, enabled = puedeAvanzar,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 12.dp)
                ) {
                    AppText("Aceptar")
                }
            } else if (nivel != null) {
                // Sección 2: repartir las figuras del nivel hasta llenar el tope.
                AppText(
                    "Llevas ${formatCantidad(suma)} de ${formatCantidad(tope)}",
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 4.dp),
                    style = ty.titleMedium, fontWeight = FontWeight.Bold,
                    textAlign = androidx.compose.ui.text.style.TextAlign.Center,
                    color = if (cierra) getSuccessGreen(cs) else cs.onSurface,
                )
                Row(
                    Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 4.dp),
                    horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                ) {
                    AppOutlinedButton(
                        onClick = {
                            cantidades.value = cantidades.value - nivel.figuras.map { it.id }
                        },
                        enabled = suma > 0,
                        modifier = Modifier.weight(1f),
                    ) {
                        AppText("Limpiar")
                    }
                    AppOutlinedButton(
                        onClick = {
                            val parte = tope / nivel.figuras.size
                            cantidades.value = nivel.figuras.associate { it.id to parte }
                        },
                        enabled = tope > 0 && nivel.figuras.isNotEmpty(),
                        modifier = Modifier.weight(1f),
                    ) {
                        AppText("Repartir")
                    }
                }
                LazyVerticalGrid(
                    columns = GridCells.Fixed(3),
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(max = SURTIDO_GRILLA_MAX_ALTO)
                        .padding(horizontal = 16.dp, vertical = 6.dp),
                    state = grilla,
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // Keying by figura.id keeps each card's state with its figure, while figuraSel
                    // still tracks the position index.
                    itemsIndexed(nivel.figuras, key = { _, figura -> figura.id }) { index, figura ->
                        val q = cantidades.value[figura.id] ?: 0.0
                        ComboFiguraCard(
                            figura = figura,
                            cantidad = q,
                            seleccionada = figuraSel.value == index,
                            onClick = { figuraSel.value = index },
                            onCantidadChange = { cantidades.value = cantidades.value + (figura.id to it) },
                            enabled = puedeSubir,
                            modifier = Modifier.fillMaxWidth(),
                        )
                    }
                }
                // Shown until cierra holds, with the tope as the target.
                if (!cierra) {
                    AppText(
                        "Completa exactamente ${formatCantidad(tope)} para agregar.",
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(start = 16.dp, end = 16.dp, top = 8.dp),
                        style = ty.labelSmall, color = cs.onSurfaceVariant,
                        textAlign = androidx.compose.ui.text.style.TextAlign.Center
                    )
                }
                AppButton(
                    onClick = confirmar, enabled = cierra,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 12.dp)
                ) {
                    AppText("Aceptar")
                }
            }
        }
    }
}
