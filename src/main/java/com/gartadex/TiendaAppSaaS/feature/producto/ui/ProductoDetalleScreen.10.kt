package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.Visibility
import androidx.compose.material.icons.outlined.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip

/**
 * Cost starts masked and the reveal flag lives in remember, not rememberSaveable, so it goes back
 * to hidden whenever this leaves composition or the activity is recreated.
 */
@Composable
private fun CostoReferencia(costo: Decimal?, onEditar: () -> Unit) {
    // CAMPO DE SOLO LECTURA CON DISEÑO CONSISTENTE + ÍCONO PARA LEER / LAPIZ PARA EDITAR
    var revelado by remember { mutableStateOf(false) }
    // The mask is shown whether or not a cost exists; "N/D" appears only once revealed with a null
    // cost.
    CampoLectura(
        icono = AppIcons.payments,
        label = "Precio costo referencia",
        valor = if (revelado) costo?.formatCurrencyWithSymbol() ?: "N/D" else "******",
        modifier = Modifier.fillMaxWidth(),
        alFinal = true,
        accion = {
            IconButton(onClick = { revelado = !revelado }) {
                // The content description names what a tap will do, not the current state.
                Icon(
                    if (revelado) Icons.Outlined.Visibility else Icons.Outlined.VisibilityOff,
                    if (revelado) "Ocultar precio" else "Mostrar precio",
                    tint = MaterialTheme.colorScheme.primary
                )
            }
            LapizCampo(
                descripcion = "Editar precio costo referencia",
                onClick = onEditar
            )
        }
    )
}

@Composable
private fun LapizCampo(descripcion: String, onClick: () -> Unit) {
    // The same text serves as tooltip and accessibility label.
    AppTooltip(descripcion) {
        IconButton(onClick = onClick) {
            Icon(Icons.Outlined.Edit, descripcion, tint = MaterialTheme.colorScheme.primary)
        }
    }
}
