package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.borrador

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago.SectionLabel
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton

// Article section of the draft sale: a label with the line count, the
// list of lines or an empty notice, and the add-product button in edit mode.
@Composable
private fun SeccionArticulos(
    st: VentaBorradorUiState,
    modoEdicion: Boolean,
    puedeAgregar: Boolean,
    acciones: VentaBorradorAcciones,
) {
    val cs = AppTheme.colorScheme

    Column(modifier = Modifier) {
        // The count comes from lineas, so an empty sale shows "(0)" above the empty notice.
        SectionLabel(text = "Artículos (${st.lineas.size})", icon = AppIcons.receipt)
        Spacer(Modifier.height(Dimens.spaceSmall))

        if (st.lineas.isEmpty()) {
            Box(
                Modifier
                    .fillMaxWidth()
                    .padding(32.dp),
                contentAlignment = Alignment.Center,
            ) {
                AppText(
                    text  = "Sin artículos",
                    style = AppTheme.typography.bodyMedium,
                    color = cs.onSurfaceVariant,
                )
            }
        } else {
            // enOperacion is decided per line by its id being in lineasEnOperacion, while
            // puedeEliminar is one flag for every line.
            st.lineas.forEach { linea ->
                LineaArticulo(
                    linea         = linea,
                    enOperacion   = linea.id in st.lineasEnOperacion,
                    modoEdicion   = modoEdicion,
                    puedeEliminar = st.puedeEliminarLineas,
                    acciones      = acciones,
                )
                // A divider follows every line, the last one included.
                AppDivider()
            }
        }

        // Both flags are required: outside edit mode the button is hidden even when puedeAgregar
        // is true.
        if (modoEdicion && puedeAgregar) {
            Spacer(Modifier.height(4.dp))
            // Disabled while isAgregandoLinea is true, so a second click cannot start another add
            // before the current one finishes.
            AppTextButton(
                onClick  = acciones.onAgregarProducto,
                modifier = Modifier.fillMaxWidth(),
                enabled  = !st.isAgregandoLinea,
            ) {
                // The spinner takes the icon's place; the 6dp gap exists only in the icon branch,
                // so the spinner sits directly against the text.
                if (st.isAgregandoLinea) {
                    CircularProgressIndicator(
                        Modifier.size(14.dp),
                        strokeWidth = 2.dp,
                        color       = MaterialTheme.colorScheme.primary,
                    )
                } else {
                    Icon(
                        AppIcons.add,
                        contentDescription = null,
                        modifier           = Modifier.size(Dimens.iconSmall),
                        tint               = MaterialTheme.colorScheme.primary,
                    )
                    Spacer(Modifier.width(6.dp))
                }
                AppText(
                    "Agregar producto",
                    style = AppTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.primary,
                )
            }
        }
    }
}
