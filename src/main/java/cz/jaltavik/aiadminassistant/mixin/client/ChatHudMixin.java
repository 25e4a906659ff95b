/*
 * Drops calls to method_1812 of class_338 at their start whenever StealthChatController reports
 * that suppression is active.
 */
package cz.jaltavik.aiadminassistant.mixin.client;

import cz.jaltavik.aiadminassistant.client.StealthChatController;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_338;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_338.class)
public class ChatHudMixin {

	/**
	 * The hook is marked cancellable so that ci.cancel() can skip the whole method body. The check
	 * runs on every call.
	 */
	@Inject(method = "method_1812", at = @At("HEAD"), cancellable = true)
	private void aiAdminAssistant$hideFeedback(class_2561 message, CallbackInfo ci) {
		if (StealthChatController.shouldSuppressNow()) {
			ci.cancel();
		}
	}
}
