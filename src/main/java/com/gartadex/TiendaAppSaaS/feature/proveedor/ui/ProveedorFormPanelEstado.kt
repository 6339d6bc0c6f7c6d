package com.gartadex.TiendaAppSaaS.feature.proveedor.ui

import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Piezas del formulario de proveedor que ProveedorFormPanel(Kt) llama y no estaban en ningún lado.

/** Icono de la X que cierra el formulario. */
@Composable
internal fun ContenidoBotonCancelar(cs: ColorScheme) {
    AppIcon(AppIcons.close, "Cerrar", tint = cs.onSurfaceVariant)
}

/** Texto del botón Cancelar del pie del formulario. */
@Composable
internal fun cancelarLabel() {
    AppText("Cancelar")
}

/** Qué campo de hora tiene abierto el selector ("visita", "entrega" o ninguno). */
internal fun setEligiendoHora(eligiendoHora: MutableState<String?>, campo: String?) {
    eligiendoHora.value = campo
}

/** Cambiar la frecuencia de entrega reinicia los días elegidos y su error. */
internal fun onEntregaFrecuencia(update: ((ProveedorFormState) -> ProveedorFormState) -> Unit, frecuencia: String) {
    update { it.copy(entregaFrecuencia = frecuencia, diasEntrega = emptySet(), diasEntregaError = null) }
}

internal fun onDiasEntrega(update: ((ProveedorFormState) -> ProveedorFormState) -> Unit, dias: Set<Int>) {
    update { it.copy(diasEntrega = dias, diasEntregaError = null) }
}

/** Texto de un día del mes: solo dígitos y a lo más 2; null si no cumple (el cambio se ignora). */
internal fun filtrarDias(texto: String): String? = texto.takeIf { it.length <= 2 && it.all(Char::isDigit) }

internal fun setTexto1(texto1: MutableState<String>, valor: String) {
    texto1.value = valor
}

internal fun setTexto2(texto2: MutableState<String>, valor: String) {
    texto2.value = valor
}

/**
 * Días de la 1.ª y 2.ª quincena (1..31) desde los dos campos; con ambos cargados, el primero debe
 * ser menor que el segundo o no queda ningún día elegido.
 */
internal fun sincronizar(onDias: (Set<Int>) -> Unit, texto1: MutableState<String>, texto2: MutableState<String>) {
    val d1 = texto1.value.toIntOrNull()?.takeIf { it in 1..31 }
    val d2 = texto2.value.toIntOrNull()?.takeIf { it in 1..31 }
    onDias(if (d1 != null && d2 != null && d1 >= d2) emptySet() else setOfNotNull(d1, d2))
}

internal fun setPendiente(pendiente: MutableState<ByteArray?>, bytes: ByteArray?) {
    pendiente.value = bytes
}

internal fun setEnviada(enviada: MutableState<Boolean>, valor: Boolean) {
    enviada.value = valor
}

/** Tipos que nombra la otra firma de ProveedorFormPanel (sin miembros: esa firma no los lee). */
class Contacto
class ProveedorLogisticaDefaults
class ProveedorLogisticaInput
