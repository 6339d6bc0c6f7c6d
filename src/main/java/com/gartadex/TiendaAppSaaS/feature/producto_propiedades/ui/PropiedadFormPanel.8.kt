package com.gartadex.TiendaAppSaaS.feature.producto_propiedades.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

@Composable
fun PropiedadFormPanel(
    state: PropiedadesUiState,
    callbacks: PropiedadFormCallbacks,
    update: ((PropiedadFormState) -> PropiedadFormState) -> Unit,
    esDialog: Boolean,
    modifier: Modifier = Modifier
) {
    val cs = MaterialTheme.colorScheme
    // Edit mode depends only on whether a property is being edited. It picks the button label.
    val esEdicion = state.propiedadEditando != null

    // Opciones ya guardadas: se identifican por id
    fun quitarChip(chip: OpcionChipUi) {
        // A chip with no id has not been saved yet, so nothing is called for it. The same applies
        // to renaming and recoloring.
        chip.id?.let { callbacks.onQuitar(it) }
    }

    fun renombrarChip(chip: OpcionChipUi, nuevo: String) {
        chip.id?.let { callbacks.onRenombrar(it, nuevo) }
    }

    fun cambiarColorChip(chip: OpcionChipUi, color: String?) {
        chip.id?.let { callbacks.onColor(it, color) }
    }

    fun codigoEnMayusculas(v: String, state: PropiedadFormState): PropiedadFormState {
        // Kotlin's uppercase() ignores the device locale, so "abc-1" always becomes "ABC-1".
        return state.copy(codigo = v.uppercase())
    }

    fun actualizarCodigo(v: String) {
        // The change is passed as a function, so it is applied to whatever form state is current
        // when it runs.
        update { codigoEnMayusculas(v, it) }
    }

    // Opciones en memoria: se identifican por su valor
    fun quitarChipLocal(chip: OpcionChipUi) {
        callbacks.onQuitarLocal(chip.valor)
    }

    fun renombrarChipLocal(chip: OpcionChipUi, nuevo: String) {
        callbacks.onRenombrarLocal(chip.valor, nuevo)
    }

    // El texto de la nueva opción se limita a 50 caracteres
    fun nuevaOpcionLimitada(v: String, state: PropiedadFormState): PropiedadFormState {
        // Longer input is cut rather than rejected. A 60-character paste keeps its first 50.
        return state.copy(nuevaOpcion = v.take(50))
    }

    fun actualizarNuevaOpcion(v: String) {
        update { nuevaOpcionLimitada(v, it) }
    }

    @Composable
    fun IconoMedida() {
        AppIcon(AppIcons.Straighten, null, tint = cs.onSurfaceVariant)
    }

    @Composable
    fun RowScope.ContenidoBotonGuardar() {
        // While saving, the spinner replaces the label.
        if (state.isSubmitting) {
            AppCircularProgressIndicator(
                Modifier.size(16.dp),
                cs.onPrimary,
                Dimens.ProgressStroke
            )
            Spacer(Modifier.width(Dimens.SpaceMedium))
            AppText("Guardando...")
        } else {
            AppText(if (esEdicion) "Guardar cambios" else "Crear")
        }
    }
}
