package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.borrador

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import java.math.BigDecimal

@Composable
private fun EditarArticuloDialogContent(
	linea: LineaBorradorUiModel,
	cantidadTextoState: MutableState<String>,
	comentarioState: MutableState<String>,
	foco: FocusRequester,
	cantidad: BigDecimal?,
	valido: Boolean,
	unidad: String?,
	cs: ColorScheme,
	ty: Typography,
	onCerrar: () -> Unit,
	onGuardar: (BigDecimal, String?) -> Unit,
) {
	Column(
		modifier = Modifier.padding(Dimens.dialogContentPadding),
		verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
	) {
		Row(
			horizontalArrangement = Arrangement.spacedBy(10.dp),
			verticalAlignment = Alignment.CenterVertically
		) {
			AppIcon(
				AppIcons.edit, null, Modifier.size(22.dp), cs.primary
			)
			Column(
				modifier = Modifier.Companion.weight(1f),
				verticalArrangement = Arrangement.Top,
				horizontalAlignment = Alignment.Companion.Start
			) {
				AppText(
					"Editar artículo",
					fontWeight = FontWeight.SemiBold,
					style = ty.titleMedium
				)
				// Long product names are cut to one ellipsized line so the header height stays
				// fixed.
				AppText(
					linea.nombreProducto,
					color = cs.onSurfaceVariant,
					overflow = TextOverflow.Ellipsis,
					maxLines = 1,
					style = ty.bodySmall
				)
			}
		}
		// The label shows the unit in parentheses only when it is not null or blank. The field is
		// right-aligned and marked as an error whenever the quantity is invalid.
		AppTextField(
			value = cantidadTexto(cantidadTextoState),
			onValueChange = remember {
				{ v: String -> onCantidadChange(cantidadTextoState, v) }
			},
			label = if (unidad.isNullOrBlank()) "Cantidad" else "Cantidad ($unidad)",
			isError = !valido,
			modifier = Modifier.Companion
				.fillMaxWidth()
				.focusRequester(foco)
				.onPreviewKeyEvent(
					remember(valido, onGuardar, cantidad) {
						// Enter saves the edit when the quantity is valid
						{ event ->
							if (event.type == KeyEventType.KeyDown && event.key == Key.Enter && valido && cantidad != null) {
								// The comment is trimmed before saving, so a whitespace-only
								// comment is passed as an empty string, not null. The comment
								// state is read when the key is pressed, so its latest text is
								// used even though it is not a remember key.
								onGuardar(cantidad, comentario(comentarioState).trim())
								// Returning true consumes the Enter, so the text field never
								// receives it.
								true
							} else {
								// Other keys, and Enter while the quantity is invalid, pass
								// through to the field unchanged.
								false
							}
						}
					}),
			textAlign = TextAlign.Companion.End
		)
		AppTextField(
			value = comentario(comentarioState),
			onValueChange = remember {
				{ v: String -> onComentarioChange(comentarioState, v) }
			},
			label = "Comentario (opcional)",
			modifier = Modifier.Companion.fillMaxWidth(),
			singleLine = false,
			minLines = 2,
			maxLines = 4
		)
		Row(
			horizontalArrangement = Arrangement.spacedBy(
				space = Dimens.spaceMedium,
				alignment = Alignment.Companion.End
			),
			verticalAlignment = Alignment.Companion.Top,
			modifier = Modifier.Companion.fillMaxWidth()
		) {
			AppTextButton(
				onClick = onCerrar
			) {
				AppText("Cancelar")
			}
			AppButton(
				onClick = remember(cantidad, onGuardar) {
					{
						// The button is only enabled when the quantity is valid, but a null
						// quantity still makes the click do nothing.
						if (cantidad != null) {
							onGuardar(
								cantidad, comentario(comentarioState).trim()
							)
						}
					}
				},
				enabled = valido
			) {
				AppText("Guardar")
			}
		}
	}
}
