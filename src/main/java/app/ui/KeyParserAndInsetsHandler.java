package app.ui;

import aead.AesEaxParameters;
import aead.AesGcmParameters;
import aead.AesGcmSivParameters;
import aead.ChaCha20Poly1305Key;
import aead.Variant;
import aead.XChaCha20Poly1305Key;

import android.view.View;

import collections.CollectionUtils;

import com.google.crypto.tink.shaded.protobuf.ByteString;
import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite;
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException;

import function.Mapper;

import graphics.Insets;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import proto.AesEaxKeyProto;
import proto.AesGcmKeyProto;
import proto.AesGcmSivKeyProto;
import proto.ChaCha20Poly1305KeyProto;
import proto.OutputPrefixType;
import proto.XChaCha20Poly1305KeyProto;

import schedule.RunTimeCalculator;

import serialization.KeyParser;
import serialization.KeySerialization;

import tink.Key;
import tink.KeyAccess;

import util.SecretBytesUtil;

import view.OnApplyWindowInsetsListener;
import view.WindowInsetsCompat;

import work.Data;
import work.PeriodicityInfo;
import work.WorkInfo;

/**
 * Runs one of three callbacks chosen by type: key parsing for types 25 to 28 and any other value,
 * window-inset padding for types 1 to 20 and any other value, and work-record mapping for every
 * type.
 */
public final class KeyParserAndInsetsHandler implements OnApplyWindowInsetsListener, Mapper, KeyParser {
   // Selects which of the merged callbacks this instance runs
   public final int type;

   /**
    * The type is fixed at construction, so one instance always runs the same branch of each
    * callback.
    */
   public KeyParserAndInsetsHandler(int type) {
      this.type = type;
   }

   @Override
   public Key parseKey(KeySerialization serialization) throws GeneralSecurityException {
      // Types 25 to 28 parse AES-EAX, AES-GCM, AES-GCM-SIV and ChaCha20-Poly1305 keys. Any other
      // type falls to the XChaCha20-Poly1305 branch.
      switch(this.type) {
      case 25: {
         KeyAccess access = KeyAccess.INSTANCE;
         // A wrong type URL throws an unchecked IllegalArgumentException, not a
         // GeneralSecurityException, so callers catching only checked errors will not see it.
         if (!((String)serialization.typeUrl).equals("type.googleapis.com/google.crypto.tink.AesEaxKey")) {
            throw new IllegalArgumentException("Wrong type URL in call to AesEaxParameters.parseParameters");
         } else {
            try {
               AesEaxKeyProto keyProto = AesEaxKeyProto.parseFrom((ByteString)serialization.value, ExtensionRegistryLite.getEmptyRegistry());
               // Any nonzero version is rejected before the key bytes or prefix type are examined.
               if (keyProto.getVersion() != 0) {
                  throw new GeneralSecurityException("Only version 0 keys are accepted");
               } else {
                  Variant variant = Variant.AES_EAX_NO_PREFIX;
                  int keySize = keyProto.getKeyValue().size();
                  // The key size comes from the length of the raw key bytes, since the proto
                  // carries no separate size field. For example, 24 bytes gives AES-192.
                  if (keySize != 16 && keySize != 24 && keySize != 32) {
                     throw new InvalidAlgorithmParameterException(String.format("Invalid key size %d; only 16-byte, 24-byte and 32-byte AES keys are supported", keySize));
                  } else {
                     int ivSize = keyProto.getParams().getIvSize();
                     if (ivSize != 12 && ivSize != 16) {
                        throw new GeneralSecurityException(String.format("Invalid IV size in bytes %d; acceptable values have 12 or 16 bytes", ivSize));
                     } else {
                        OutputPrefixType prefixType = (OutputPrefixType)serialization.outputPrefixType;
                        // Ordinals 2 and 4 both map to the crunchy variant. Ordinal 3 keeps the
                        // no-prefix default set above. Ordinal 1 is the last label, so it needs no
                        // break. Any other ordinal throws.
                        switch(prefixType.ordinal()) {
                        case 2:
                           variant = Variant.AES_EAX_CRUNCHY;
                           break;
                        case 3:
                           break;
                        case 4:
                           variant = Variant.AES_EAX_CRUNCHY;
                           break;
                        default:
                           throw new GeneralSecurityException("Unable to parse OutputPrefixType: " + prefixType.getNumber());
                        case 1:
                           variant = Variant.AES_EAX_TINK;
                        }

                        // The tag size is always 16 bytes. Only the key and IV sizes come from the
                        // input.
                        AesEaxParameters parameters = new AesEaxParameters(keySize, ivSize, 16, variant);
                        KeyBuilder builder = new KeyBuilder(7);
                        builder.keyBytes = null;
                        builder.idRequirement = null;
                        builder.parameters = parameters;
                        // The key bytes are wrapped after all parameter checks have passed, so no
                        // secret container is built for a rejected key.
                        builder.keyBytes = SecretBytesUtil.copyFrom(keyProto.getKeyValue().toByteArray(), access);
                        // The id requirement is passed through unchanged from the serialization.
                        builder.idRequirement = (Integer)serialization.idRequirement;
                        return builder.buildAesEaxKey();
                     }
                  }
               }
            } catch (InvalidProtocolBufferException e) {
               // Malformed proto bytes are reported as a GeneralSecurityException, so callers
               // handle a single checked exception type.
               throw new GeneralSecurityException("Parsing AesEaxcKey failed");
            }
         }
      }
      case 26: {
         KeyAccess access = KeyAccess.INSTANCE;
         if (!((String)serialization.typeUrl).equals("type.googleapis.com/google.crypto.tink.AesGcmKey")) {
            throw new IllegalArgumentException("Wrong type URL in call to AesGcmParameters.parseParameters");
         } else {
            try {
               AesGcmKeyProto keyProto = AesGcmKeyProto.parseFrom((ByteString)serialization.value, ExtensionRegistryLite.getEmptyRegistry());
               if (keyProto.getVersion() != 0) {
                  throw new GeneralSecurityException("Only version 0 keys are accepted");
               } else {
                  Variant variant = Variant.AES_GCM_NO_PREFIX;
                  int keySize = keyProto.getKeyValue().size();
                  if (keySize != 16 && keySize != 24 && keySize != 32) {
                     throw new InvalidAlgorithmParameterException(String.format("Invalid key size %d; only 16-byte, 24-byte and 32-byte AES keys are supported", keySize));
                  } else {
                     OutputPrefixType prefixType = (OutputPrefixType)serialization.outputPrefixType;
                     switch(prefixType.ordinal()) {
                     case 2:
                        variant = Variant.AES_GCM_CRUNCHY;
                        break;
                     case 3:
                        break;
                     case 4:
                        variant = Variant.AES_GCM_CRUNCHY;
                        break;
                     default:
                        throw new GeneralSecurityException("Unable to parse OutputPrefixType: " + prefixType.getNumber());
                     case 1:
                        variant = Variant.AES_GCM_TINK;
                     }

                     // The IV size of 12 and the tag size of 16 are fixed here, not read from the
                     // key proto.
                     AesGcmParameters parameters = new AesGcmParameters(keySize, 12, 16, variant);
                     MergedKeyBuilder builder = new MergedKeyBuilder(10);
                     builder.keyBytes = null;
                     builder.idRequirement = null;
                     builder.parameters = parameters;
                     builder.keyBytes = SecretBytesUtil.copyFrom(keyProto.getKeyValue().toByteArray(), access);
                     builder.idRequirement = (Integer)serialization.idRequirement;
                     return builder.buildAesGcmKey();
                  }
               }
            } catch (InvalidProtocolBufferException e) {
               throw new GeneralSecurityException("Parsing AesGcmKey failed");
            }
         }
      }
      case 27: {
         KeyAccess access = KeyAccess.INSTANCE;
         if (!((String)serialization.typeUrl).equals("type.googleapis.com/google.crypto.tink.AesGcmSivKey")) {
            throw new IllegalArgumentException("Wrong type URL in call to AesGcmSivParameters.parseParameters");
         } else {
            try {
               AesGcmSivKeyProto keyProto = AesGcmSivKeyProto.parseFrom((ByteString)serialization.value, ExtensionRegistryLite.getEmptyRegistry());
               if (keyProto.getVersion() != 0) {
                  throw new GeneralSecurityException("Only version 0 keys are accepted");
               } else {
                  Variant variant = Variant.AES_GCM_SIV_NO_PREFIX;
                  int keySize = keyProto.getKeyValue().size();
                  // AES-GCM-SIV accepts only 16 or 32 bytes. A 24-byte key valid for EAX or GCM is
                  // rejected here.
                  if (keySize != 16 && keySize != 32) {
                     throw new InvalidAlgorithmParameterException(String.format("Invalid key size %d; only 16-byte and 32-byte AES keys are supported", keySize));
                  } else {
                     OutputPrefixType prefixType = (OutputPrefixType)serialization.outputPrefixType;
                     switch(prefixType.ordinal()) {
                     case 2:
                        variant = Variant.AES_GCM_SIV_CRUNCHY;
                        break;
                     case 3:
                        break;
                     case 4:
                        variant = Variant.AES_GCM_SIV_CRUNCHY;
                        break;
                     default:
                        throw new GeneralSecurityException("Unable to parse OutputPrefixType: " + prefixType.getNumber());
                     case 1:
                        variant = Variant.AES_GCM_SIV_TINK;
                     }

                     AesGcmSivParameters parameters = new AesGcmSivParameters(keySize, variant);
                     KeyBuilder builder = new KeyBuilder(8);
                     builder.keyBytes = null;
                     builder.idRequirement = null;
                     builder.parameters = parameters;
                     builder.keyBytes = SecretBytesUtil.copyFrom(keyProto.getKeyValue().toByteArray(), access);
                     builder.idRequirement = (Integer)serialization.idRequirement;
                     return builder.buildAesGcmSivKey();
                  }
               }
            } catch (InvalidProtocolBufferException e) {
               throw new GeneralSecurityException("Parsing AesGcmSivKey failed");
            }
         }
      }
      case 28: {
         KeyAccess access = KeyAccess.INSTANCE;
         if (!((String)serialization.typeUrl).equals("type.googleapis.com/google.crypto.tink.ChaCha20Poly1305Key")) {
            throw new IllegalArgumentException("Wrong type URL in call to ChaCha20Poly1305Parameters.parseParameters");
         } else {
            try {
               ChaCha20Poly1305KeyProto keyProto = ChaCha20Poly1305KeyProto.parseFrom((ByteString)serialization.value, ExtensionRegistryLite.getEmptyRegistry());
               if (keyProto.getVersion() != 0) {
                  throw new GeneralSecurityException("Only version 0 keys are accepted");
               } else {
                  OutputPrefixType prefixType = (OutputPrefixType)serialization.outputPrefixType;
                  Variant variant;
                  // Unlike the AES branches, there is no default variant. Every accepted ordinal
                  // assigns one explicitly.
                  switch(prefixType.ordinal()) {
                  case 1:
                     variant = Variant.CHACHA20_POLY1305_TINK;
                     break;
                  case 2:
                     variant = Variant.CHACHA20_POLY1305_CRUNCHY;
                     break;
                  case 3:
                     variant = Variant.CHACHA20_POLY1305_NO_PREFIX;
                     break;
                  case 4:
                     variant = Variant.CHACHA20_POLY1305_CRUNCHY;
                     break;
                  default:
                     throw new GeneralSecurityException("Unable to parse OutputPrefixType: " + prefixType.getNumber());
                  }

                  // No key-size check is done in this method. The bytes go straight to create.
                  return ChaCha20Poly1305Key.create(variant, SecretBytesUtil.copyFrom(keyProto.getKeyValue().toByteArray(), access), (Integer)serialization.idRequirement);
               }
            } catch (InvalidProtocolBufferException e) {
               throw new GeneralSecurityException("Parsing ChaCha20Poly1305Key failed");
            }
         }
      }
      // Reached for any type other than 25 to 28, not only for one specific value.
      default: {
         KeyAccess access = KeyAccess.INSTANCE;
         if (!((String)serialization.typeUrl).equals("type.googleapis.com/google.crypto.tink.XChaCha20Poly1305Key")) {
            throw new IllegalArgumentException("Wrong type URL in call to XChaCha20Poly1305Parameters.parseParameters");
         } else {
            try {
               XChaCha20Poly1305KeyProto keyProto = XChaCha20Poly1305KeyProto.parseFrom((ByteString)serialization.value, ExtensionRegistryLite.getEmptyRegistry());
               if (keyProto.getVersion() != 0) {
                  throw new GeneralSecurityException("Only version 0 keys are accepted");
               } else {
                  OutputPrefixType prefixType = (OutputPrefixType)serialization.outputPrefixType;
                  Variant variant;
                  switch(prefixType.ordinal()) {
                  case 1:
                     variant = Variant.XCHACHA20_POLY1305_TINK;
                     break;
                  case 2:
                     variant = Variant.XCHACHA20_POLY1305_CRUNCHY;
                     break;
                  case 3:
                     variant = Variant.XCHACHA20_POLY1305_NO_PREFIX;
                     break;
                  case 4:
                     variant = Variant.XCHACHA20_POLY1305_CRUNCHY;
                     break;
                  default:
                     throw new GeneralSecurityException("Unable to parse OutputPrefixType: " + prefixType.getNumber());
                  }

                  return XChaCha20Poly1305Key.create(variant, SecretBytesUtil.copyFrom(keyProto.getKeyValue().toByteArray(), access), (Integer)serialization.idRequirement);
               }
            } catch (InvalidProtocolBufferException e) {
               throw new GeneralSecurityException("Parsing XChaCha20Poly1305Key failed");
            }
         }
      }
      }
   }

   @Override
   public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
      // Each case reads the insets for a fixed type mask and copies all four edges into the view
      // padding, replacing any padding the view had.
      switch(this.type) {
      case 1: {
         Insets padding = insets.impl.getInsets(7);
         view.setPadding(padding.left, padding.top, padding.right, padding.bottom);
         // The same insets object is returned, so this listener does not consume them.
         return insets;
      }
      case 2: {
         Insets padding = insets.impl.getInsets(15);
         view.setPadding(padding.left, padding.top, padding.right, padding.bottom);
         return insets;
      }
      case 3: {
         Insets padding = insets.impl.getInsets(15);
         view.setPadding(padding.left, padding.top, padding.right, padding.bottom);
         return insets;
      }
      case 4: {
         Insets padding = insets.impl.getInsets(7);
         view.setPadding(padding.left, padding.top, padding.right, padding.bottom);
         return insets;
      }
      case 5: {
         Insets padding = insets.impl.getInsets(135);
         view.setPadding(padding.left, padding.top, padding.right, padding.bottom);
         return insets;
      }
      case 6: {
         Insets padding = insets.impl.getInsets(135);
         view.setPadding(padding.left, padding.top, padding.right, padding.bottom);
         return insets;
      }
      case 7: {
         Insets padding = insets.impl.getInsets(143);
         view.setPadding(padding.left, padding.top, padding.right, padding.bottom);
         return insets;
      }
      case 8: {
         Insets padding = insets.impl.getInsets(7);
         view.setPadding(padding.left, padding.top, padding.right, padding.bottom);
         return insets;
      }
      case 9: {
         Insets padding = insets.impl.getInsets(143);
         view.setPadding(padding.left, padding.top, padding.right, padding.bottom);
         return insets;
      }
      // Type 10 leaves the view padding untouched and passes the insets through.
      case 10:
         return insets;
      case 11: {
         Insets padding = insets.impl.getInsets(7);
         view.setPadding(padding.left, padding.top, padding.right, padding.bottom);
         return insets;
      }
      case 12: {
         Insets padding = insets.impl.getInsets(7);
         view.setPadding(padding.left, padding.top, padding.right, padding.bottom);
         return insets;
      }
      case 13: {
         Insets padding = insets.impl.getInsets(135);
         view.setPadding(padding.left, padding.top, padding.right, padding.bottom);
         return insets;
      }
      case 14: {
         Insets padding = insets.impl.getInsets(7);
         view.setPadding(padding.left, padding.top, padding.right, padding.bottom);
         return insets;
      }
      case 15: {
         Insets padding = insets.impl.getInsets(7);
         view.setPadding(padding.left, padding.top, padding.right, padding.bottom);
         return insets;
      }
      case 16: {
         Insets padding = insets.impl.getInsets(135);
         view.setPadding(padding.left, padding.top, padding.right, padding.bottom);
         return insets;
      }
      case 17: {
         Insets padding = insets.impl.getInsets(7);
         view.setPadding(padding.left, padding.top, padding.right, padding.bottom);
         return insets;
      }
      case 18: {
         Insets padding = insets.impl.getInsets(143);
         view.setPadding(padding.left, padding.top, padding.right, padding.bottom);
         return insets;
      }
      case 19: {
         Insets padding = insets.impl.getInsets(7);
         view.setPadding(padding.left, padding.top, padding.right, padding.bottom);
         return insets;
      }
      case 20: {
         Insets padding = insets.impl.getInsets(135);
         view.setPadding(padding.left, padding.top, padding.right, padding.bottom);
         return insets;
      }
      // Types outside 1 to 20 use mask 15.
      default: {
         Insets padding = insets.impl.getInsets(15);
         view.setPadding(padding.left, padding.top, padding.right, padding.bottom);
         return insets;
      }
      }
   }

   /**
    * Maps each work record to a WorkInfo in the same order. A null list yields null, not an empty
    * list.
    */
   public ArrayList toRecordList(Object records) {
      List recordList = (List)records;
      if (recordList != null) {
         ArrayList workInfos = new ArrayList(CollectionUtils.collectionSizeOrDefault(recordList));

         for(WorkInfoRecord record : (Iterable<WorkInfoRecord>)recordList) {
            Data progress;
            // Only the first progress entry is used. An empty progress list gives Data.EMPTY.
            if (!record.progress.isEmpty()) {
               progress = (Data)record.progress.get(0);
            } else {
               progress = Data.EMPTY;
            }

            // The id must be a valid UUID string, otherwise UUID.fromString throws
            // IllegalArgumentException.
            UUID id = UUID.fromString(record.id);
            // The tags are copied into a new set, so later changes to the record's tags do not
            // reach the WorkInfo.
            HashSet tags = new HashSet(record.tags);
            PeriodicityInfo periodicityInfo = null;
            // A zero interval means the work is not periodic and periodicityInfo stays null.
            if (record.intervalDuration != 0L) {
               periodicityInfo = new PeriodicityInfo(record.intervalDuration, record.flexDuration);
            }

            // Records not in state 1 report Long.MAX_VALUE as the next schedule time.
            long nextScheduleTime = Long.MAX_VALUE;
            if (record.state == 1) {
               // Inside this branch the state is always 1, so the first argument reduces to
               // runAttemptCount > 0. For example, a record that ran twice passes true.
               nextScheduleTime = RunTimeCalculator.calculateNextRunTime(record.state == 1 && record.runAttemptCount > 0, record.runAttemptCount, record.backoffPolicy, record.backoffDelayDuration, record.lastEnqueueTime, record.periodCount, record.intervalDuration != 0L, record.initialDelay, record.flexDuration, record.intervalDuration, record.nextScheduleTimeOverride);
            }

            workInfos.add(new WorkInfo(id, record.state, tags, record.output, progress, record.runAttemptCount, record.generation, record.constraints, record.initialDelay, periodicityInfo, nextScheduleTime, record.stopReason));
         }

         return workInfos;
      } else {
         return null;
      }
   }
}
