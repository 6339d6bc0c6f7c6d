package com.gartadex.TiendaAppSaaS.ui.common.components

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons

/*
 * Pestañas deslizantes: el marcador que indica la selección se DESPLAZA de una
 * pestaña a otra con una animación suave (en vez de aparecer encima de la
 * seleccionada). Diseño tipo "segmented slider":
 *
 *  - Un contenedor-carril redondeado.
 *  - Una pastilla resaltada (superficie elevada) cuya posición se anima
 *    según la selección con un valor en punto flotante continuo, de modo que
 *    la transición entre pestañas es deslizante.
 *  - Etiquetas centradas sobre cada pestaña; la seleccionada toma color de
 *    contenido sobre la pastilla.
 *
 * Es genérico y reutilizable: las etiquetas las define el llamador.
 *
 * Opcionalmente admite:
 *  - [icono]: un icono por pestaña (o null para omitirlo).
 *  - [contador]: un badge numérico por pestaña (o null para omitirlo),
 *    mostrado como píldora a la derecha del texto.
 *  - Navegación por teclado: ←/→ mueven la selección a la pestaña vecina.
 */
private val ALTO = Dimens.controlHeight + Dimens.segmentedControlPadding * 2  // mismo alto que los otros controles
/**
 * This same gap is used both in the pill offset and in the Row spacing. Changing one without the
 * other misaligns them.
 */
private val SEPARACION = 4.dp
private const val DURACION_MS = 280

/**
 * The pill position is a float, so during the 280 ms tween it can sit between tabs. At posicion
 * 1.5 its offset is padding + 1.5 × (tab width + gap).
 */
@Composable
fun <T> AppSlidingTabs(
    opciones: List<T>,
    seleccionada: T,
    label: (T) -> String,
    onSelect: (T) -> Unit,
    modifier: Modifier = Modifier,
    /** Icono opcional por pestaña (null = sin icono). */
    icono: (T) -> ImageVector? = { null },
    /** Contador/badge opcional por pestaña (null o <=0 = sin badge). */
    contador: (T) -> Int? = { null },
) {
    // An empty list draws nothing. This also keeps the tab-width division from dividing by zero.
    if (opciones.isEmpty()) return
    val cs = AppTheme.colorScheme
    // indexOf returns -1 when the selection is not in the list, so the pill falls back to the
    // first tab while no label is drawn as selected. With duplicate entries, indexOf picks the
    // first match.
    val indice = opciones.indexOf(seleccionada).coerceAtLeast(0)

    // Posición animada de la pastilla expresada como "fila" (0f, 1f, 2f...) para
    // interpolar suavemente el desplazamiento entre pestañas.
    val posicion by animateFloatAsState(
        targetValue = indice.toFloat(),
        animationSpec = tween(durationMillis = DURACION_MS, easing = FastOutSlowInEasing),
        label = "pestanaDeslizante",
    )

    // BoxWithConstraints supplies maxWidth, which the pill needs to compute its own width and
    // offset. The Row can lay itself out with weights, but the pill cannot.
    BoxWithConstraints(
        modifier = modifier
            .fillMaxWidth()
            .height(ALTO)
            .clip(AppTheme.shapes.large)
            .background(cs.surfaceContainerHigh)
            // Navegación por teclado: ←/→ saltan a la pestaña vecina.
            .onPreviewKeyEvent { event ->
                if (event.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                // Neighbours are computed from the coerced indice. With a selection that is not in
                // the list, Left targets -1 (nothing happens) and Right targets the second tab.
                val destino = when (event.key) {
                    Key.DirectionLeft -> indice - 1
                    Key.DirectionRight -> indice + 1
                    else -> return@onPreviewKeyEvent false
                }
                // At either edge getOrNull yields null, so the selection stays put. The arrow key
                // is still consumed because true is returned.
                opciones.getOrNull(destino)?.let(onSelect)
                true
            },
    ) {
        val padding = Dimens.segmentedControlPadding
        val anchoUtil = maxWidth - padding * 2
        // Each tab's width must match what the Row below gives each weight(1f) box with
        // spacedBy(SEPARACION), or the pill drifts away from its label. For example, a usable
        // width of 292dp with 3 tabs gives (292 - 2*4) / 3 ≈ 94.7dp per tab.
        val anchoPestana = (anchoUtil - SEPARACION * (opciones.size - 1)) / opciones.size

        // Pastilla deslizante: se posiciona según la posición animada entre pestañas.
        Box(
            modifier = Modifier
                .offset(x = padding + (anchoPestana + SEPARACION) * posicion, y = padding)
                .width(anchoPestana)
                .height(ALTO - padding * 2)
                .shadow(elevation = 1.dp, shape = AppTheme.shapes.medium)
                .background(cs.surface, AppTheme.shapes.medium),
        )

        // Etiquetas (encima de la pastilla).
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
            horizontalArrangement = Arrangement.spacedBy(SEPARACION),
        ) {
            opciones.forEach { opcion ->
                val esSeleccionada = opcion == seleccionada
                // Selection is decided by ==, not by index. If equal options repeat, every copy is
                // drawn as selected, but the pill covers only the first.
                val colorTexto = if (esSeleccionada) cs.onSurface else cs.onSurfaceVariant
                // Hover propio del control: resalta el fondo de la pestaña
                // que apunta el cursor.
                val hovered = remember { MutableInteractionSource() }
                // Click and hover use separate interaction sources. With indication = null no
                // ripple is drawn, so only the pill and the hover highlight give feedback.
                val clic = remember { MutableInteractionSource() }
                // Each tab is marked as Role.Tab and carries the selected state in semantics, so
                // accessibility services report which tab is active.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .clip(AppTheme.shapes.medium)
                        .appHover(interactionSource = hovered)
                        .clickable(interactionSource = clic, indication = null, role = Role.Tab) { onSelect(opcion) }
                        .semantics { selected = esSeleccionada },
                    contentAlignment = Alignment.Center,
                ) {
                    // The horizontal padding leaves room inside the tab. A long label is cut to
                    // one line with an ellipsis rather than widening the tab.
                    Row(
                        modifier = Modifier.padding(horizontal = Dimens.spaceMedium),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
                    ) {
                        // The icon is decorative (no content description) and takes the label's
                        // colour, so it follows the selected/unselected state.
                        icono(opcion)?.let { v ->
                            AppIcon(v, contentDescription = null, modifier = Modifier.size(14.dp), tint = colorTexto)
                        }
                        AppText(
                            text = label(opcion),
                            style = AppTheme.typography.labelLarge,
                            color = colorTexto,
                            fontWeight = if (esSeleccionada) FontWeight.SemiBold else FontWeight.Normal,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                        // Badge con el número de ítems de esa pestaña (solo si es mayor
                        // que 0), mostrado como píldora a la derecha del texto.
                        contador(opcion)?.takeIf { it > 0 }?.let { n ->
                            AppText(
                                text = n.toString(),
                                style = AppTheme.typography.labelSmall,
                                color = if (esSeleccionada) cs.onPrimaryContainer else cs.onSurfaceVariant,
                                fontWeight = FontWeight.Bold,
                                modifier = Modifier
                                    .clip(AppTheme.badgeShape)
                                    .background(if (esSeleccionada) cs.primaryContainer else cs.surfaceContainerHighest)
                                    .padding(horizontal = 6.dp, vertical = 1.dp),
                            )
                        }
                    }
                }
            }
        }
    }
}

// ---------- Preview (solo tooling) ----------
@Preview(name = "Pestañas deslizantes claro", widthDp = 520, heightDp = 220)
@Composable
private fun AppSlidingTabsClaroPreview() { TiendaAppSaaSTheme { EjemplosSlidingTabs() } }

@Preview(name = "Pestañas deslizantes oscuro", widthDp = 520, heightDp = 220)
@Composable
private fun AppSlidingTabsOscuroPreview() { TiendaAppSaaSTheme(themeMode = ThemeMode.DARK) { EjemplosSlidingTabs() } }

@Preview(name = "Pestañas deslizantes con color de empresa", widthDp = 520, heightDp = 220)
@Composable
private fun AppSlidingTabsSemillaPreview() { TiendaAppSaaSTheme(seedColorHex = "#2E7D32") { EjemplosSlidingTabs() } }

@Composable
private fun EjemplosSlidingTabs() {
    // Only the first two examples keep state. The third has a fixed selection and an empty
    // onSelect, so clicking it never moves the pill.
    Column(Modifier.padding(Dimens.spaceExtraLarge), verticalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge)) {
        var uno by remember { mutableStateOf("Gestión") }
        AppSlidingTabs(opciones = listOf("Gestión", "Productos"), seleccionada = uno, label = { it }, onSelect = { uno = it },
            contador = { if (it == "Productos") 12 else null })
        var dos by remember { mutableStateOf("Encabezado") }
        AppSlidingTabs(opciones = listOf("Encabezado", "Ítems", "Pagos"), seleccionada = dos, label = { it }, onSelect = { dos = it })
        // Con icono opcional.
        AppSlidingTabs(
            opciones = listOf("Porcentaje", "Monto"),
            seleccionada = "Porcentaje",
            label = { it },
            onSelect = {},
            icono = { if (it == "Monto") AppIcons.lock else null },
        )
    }
}
