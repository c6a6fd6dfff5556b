package sx.microservices.dsl.integration.micronaut;

import io.micronaut.context.AbstractInitializableBeanDefinition;
import io.micronaut.context.AbstractInitializableBeanDefinition.MethodOrFieldReference;
import io.micronaut.context.AbstractInitializableBeanDefinition.MethodReference;
import io.micronaut.context.BeanContext;
import io.micronaut.context.BeanResolutionContext;
import io.micronaut.core.annotation.Generated;
import io.micronaut.inject.BeanDefinition;
import io.micronaut.inject.BeanFactory;

import java.util.Optional;

@Generated
class $ConverterService$Definition extends AbstractInitializableBeanDefinition<ConverterService> implements BeanFactory<ConverterService> {
    private static final AbstractInitializableBeanDefinition.MethodOrFieldReference $CONSTRUCTOR = new AbstractInitializableBeanDefinition.MethodReference(ConverterService.class, "<init>", null, null, false);

    public ConverterService build(BeanResolutionContext resolutionContext, BeanContext context, BeanDefinition definition) {
        return (ConverterService) injectBean(resolutionContext, context, new ConverterService());
    }

    public $ConverterService$Definition() {
        this(ConverterService.class, $CONSTRUCTOR);
    }

    protected $ConverterService$Definition(Class<ConverterService> clazz, AbstractInitializableBeanDefinition.MethodOrFieldReference constructor) {
        super(clazz, constructor, $ConverterService$Definition$Reference.$ANNOTATION_METADATA, null, null, null, null, null, Optional.of("javax.inject.Singleton"), false, false, false, true, false, false, false, false);
    }
}
