package sx.microservices.dsl.generator.tempate;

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
class $FileTemplateProvider$Definition extends AbstractInitializableBeanDefinition<FileTemplateProvider> implements BeanFactory<FileTemplateProvider> {
    private static final AbstractInitializableBeanDefinition.MethodOrFieldReference $CONSTRUCTOR = new AbstractInitializableBeanDefinition.MethodReference(FileTemplateProvider.class, "<init>", null, null, false);

    public FileTemplateProvider build(BeanResolutionContext resolutionContext, BeanContext context, BeanDefinition definition) {
        return (FileTemplateProvider) injectBean(resolutionContext, context, new FileTemplateProvider());
    }

    public $FileTemplateProvider$Definition() {
        this(FileTemplateProvider.class, $CONSTRUCTOR);
    }

    protected $FileTemplateProvider$Definition(Class<FileTemplateProvider> clazz, AbstractInitializableBeanDefinition.MethodOrFieldReference constructor) {
        super(clazz, constructor, $FileTemplateProvider$Definition$Reference.$ANNOTATION_METADATA, null, null, null, null, null, Optional.of("javax.inject.Singleton"), false, false, false, true, false, false, false, false);
    }
}
