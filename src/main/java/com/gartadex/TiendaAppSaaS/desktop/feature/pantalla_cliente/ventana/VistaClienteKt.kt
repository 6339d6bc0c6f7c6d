/*
 * Renders the customer-facing screen inside a box. It scales a 1920x1080 reference layout to the
 * space available and remembers which sale line to highlight. It then crossfades between the idle,
 * completed and in-sale views according to the screen phase. The highlight mark is re-checked
 * whenever the screen state changes and is dropped once its line leaves the sale.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.ventana

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.domain.AccionCambio
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.domain.ComponentePantalla
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.domain.EstadoPantalla
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.domain.FasePantalla
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.domain.LineaPantalla

// Contenido del BoxWithConstraints de VistaCliente.
@Composable
internal fun BoxWithConstraintsScope.vistaClienteContenido(
    vistaPrevia: Boolean,
    estado: EstadoPantalla,
    urlDeImagen: (String) -> String,
    desplazamiento: DesplazamientoCliente?,
) {
    // Tamaño de referencia 1920x1080 (escala 1.0) escalado por el menor factor
    // entre ancho y alto. `coerceIn` acota los extremos; en vista previa se
    // permite un mínimo más chico.
    val escala = Escala(
        minOf(maxWidth / 1920.dp, maxHeight / 1080.dp).coerceIn(if (vistaPrevia) 0.15f else 0.5f, 2.5f)
    )

    // Survives recompositions and stays null until a change points at a line that is still in the
    // sale.
    var marca by remember { mutableStateOf<MarcaLinea?>(null) }
    // Re-runs each time a new EstadoPantalla instance arrives, so every state update gets a chance
    // to move the mark.
    LaunchedEffect(estado) {
        estado.ultimaLineaAgregada?.let { linea ->
            val anterior = marca
            // Only a different line id replaces the mark, so repeated updates for the same line
            // leave the existing mark untouched.
            if (anterior == null || anterior.lineaId != linea.lineaId) {
                // The flag records whether the change that moved the mark was an addition rather
                // than another action.
                marca = MarcaLinea(linea.lineaId, estado.ultimoCambio?.accion == AccionCambio.AGREGAR)
            }
        }
    }

    // Solo se conserva la marca si su línea sigue en la venta.
    val vigente = marca?.takeIf { m -> estado.lineas.any { it.lineaId == m.lineaId } }
    // Animation only happens when the phase changes; COBRANDO is not its own view and is passed
    // into Venta as a flag.
    Crossfade(
        targetState = estado.fase,
        animationSpec = tween(250),
    ) { fase: FasePantalla ->
        if (fase == FasePantalla.REPOSO) {
            Reposo(estado, escala)
        } else if (fase == FasePantalla.COMPLETADA) {
            Completada(estado, escala)
        } else {
            Venta(estado, fase == FasePantalla.COBRANDO, vigente, urlDeImagen, escala, desplazamiento, vistaPrevia)
        }
    }
}

private fun LazyListScope.itemsLineas(
    estado: EstadoPantalla,
    marca: MarcaLinea?,
    urlDeImagen: (String) -> String,
    escala: Escala,
) {
    // Keying by lineaId keeps each item's identity when lines are inserted or removed, and Compose
    // rejects duplicate keys within one list.
    itemsIndexed(
        estado.lineas,
        key = { _, linea: LineaPantalla -> linea.lineaId },
    ) { _, linea ->
        Linea(linea, estado.moneda, marca, urlDeImagen, escala)
    }
}

/**
 * Joins the non-null parts with single spaces; for example, cantidad 2, no unidad and nombre Pan
 * gives "2 Pan".
 */
private fun lineaDescripcion(comp: ComponentePantalla): String =
    listOfNotNull(comp.cantidad, comp.unidad, comp.nombre).joinToString(" ")

/** Línea a la que apunta el último cambio, si sigue en la venta. */
private val EstadoPantalla.ultimaLineaAgregada: LineaPantalla?
    get() = ultimoCambio?.lineaId?.let { id -> lineas.firstOrNull { it.lineaId == id } }

/**
 * Lets callers that hold a LazyListScope reach the private extension; it only forwards its
 * arguments.
 */
internal fun listaLineasContenido(
    estado: EstadoPantalla, marca: MarcaLinea?, urlDeImagen: (String) -> String, escala: Escala, lista: LazyListScope,
) = lista.itemsLineas(estado, marca, urlDeImagen, escala)
